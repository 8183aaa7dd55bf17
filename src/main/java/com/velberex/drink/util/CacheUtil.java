package com.velberex.drink.util;

import android.content.Context;

import com.velberex.drink.listen.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serializable objects in files under getFilesDir(), one file per key. The key is hashed
 * so any token gives a valid file name.
 */
public class CacheUtil {

    private static File file(String key, Context context) {
        return new File(context.getFilesDir(), "cache_" + MD5Util.string2MD5(key));
    }

    public static void saveObject(Serializable obj, String key, Context context) {
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file(key, context)));
            out.writeObject(obj);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** The object saved under key, or null when there is none or it can't be read. */
    public static Object readObject(String key, Context context) {
        File f = file(key, context);
        if (!f.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(f));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
