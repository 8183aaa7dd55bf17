/*
 * Reports whether the device runs Honeycomb (API 11) or later.
 */
package com.velberex.drink.util;

import android.os.Build;

/**
 * Platform version checks.
 */
public class UIUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
}
