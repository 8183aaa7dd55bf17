package com.velberex.drink.util;

import android.os.Environment;

import java.io.File;

/**
 * Storage helpers.
 */
public class AppUtils {

    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Deletes the contents of dir recursively, and dir itself when deleteThisPath is true.
     */
    public static void deleteFolderFile(File dir, boolean deleteThisPath) {
        if (dir == null || !dir.exists()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolderFile(f, true);
            }
        }
        if (deleteThisPath || !dir.isDirectory()) {
            dir.delete();
        }
    }
}
