package com.velberex.drink.util;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.regex.Pattern;

/**
 * WebView cookies and string checks.
 */
public class Util {

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

    /**
     * Sets the session cookie for url so the WebView sends it. cookie comes as "Cookie=" plus the
     * stored value, which may be "null" when none is stored.
     */
    public static void synCookies(Context context, String url, String cookie) {
        String value = cookie;
        if (value != null && value.startsWith("Cookie=")) {
            value = value.substring("Cookie=".length());
        }
        if (value == null || value.length() == 0 || "null".equals(value)) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        cookieManager.setCookie(url, value);
        cookieManager.flush();
    }

    public static boolean isEmail(String s) {
        return EMAIL.matcher(s).matches();
    }

    /** Removes spaces, tabs, CR and LF. */
    public static String replaceBlank(String s) {
        return s.replaceAll("[ \\t\\r\\n]", "");
    }
}
