package com.velberex.drink.util;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Values shared across screens, and the place list loader.
 */
public class ConfigFile {

    /** Device id sent as X-Device-udid and with sign-up. */
    public static String deviceUuid;

    /** True once the user has been sent to the login screen. */
    public static boolean isLoginUser;

    /** Added to head image URLs so a new head is not served from the cache. */
    public static long headTime;

    /**
     * Full-width to half-width: U+3000 becomes a space, U+FF01..U+FF5E lose 0xFEE0.
     */
    public static String ToDBC(String input) {
        if (input == null) {
            return null;
        }
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == '\u3000') {
                c[i] = ' ';
            } else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
                c[i] = (char) (c[i] - 0xFEE0);
            }
        }
        return new String(c);
    }

    /**
     * Stores the text of assets/place.json under "key_place", synchronously.
     */
    public static void setPlaceData(Context context) {
        try {
            InputStream in = context.getAssets().open("place.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString("key_place", out.toString("UTF-8")).commit();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
