/*
 * Adds session and device headers to each Retrofit request. The cookie and token come from default
 * shared preferences, the device id from ConfigFile, and a device description is built from Build
 * fields. The cookie is the one OKClient and DrinkDownload store under the same key after
 * responses, so a session persists across requests.
 */
package com.velberex.drink.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.velberex.drink.util.ConfigFile;

import retrofit.RequestInterceptor;

public class AppRequestInterceptor implements RequestInterceptor {
    /**
     * Must match the key that OKClient and DrinkDownload write the cookie under, or saved cookies
     * would never be sent.
     */
    private static final String KEY_COOKIE = "key_cookie";
    private static final String KEY_TOKEN = "key_token";
    private final Context mContext;

    public AppRequestInterceptor(Context context) {
        mContext = context;
    }

    @Override
    public void intercept(RequestFacade request) {
        // With a null context no header is added at all, not even the device name.
        if (mContext != null) {
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mContext);
            String cookie = spf.getString(KEY_COOKIE, null);
            // isEmpty covers both a missing preference, which yields the null default, and an
            // empty stored value.
            if (!TextUtils.isEmpty(cookie)) {
                request.addHeader("Cookie", cookie);
            }
            String token = spf.getString(KEY_TOKEN, null);
            if (!TextUtils.isEmpty(token)) {
                request.addHeader("X-Token-Val", token);
            }
            String device_uuid = ConfigFile.deviceUuid;
            if (!TextUtils.isEmpty(device_uuid)) {
                request.addHeader("X-Device-udid", device_uuid);
            }
            StringBuilder sb = new StringBuilder();
            // The result has the form "Android <release>; <manufacturer>; <brand>; <model>;
            // <display>".
            sb.append("Android").append(" ").append(Build.VERSION.RELEASE).append("; ")
                    .append(Build.MANUFACTURER).append("; ").append(Build.BRAND).append("; ")
                    .append(Build.MODEL).append("; ").append(Build.DISPLAY);
            request.addHeader("X-Device-Name", sb.toString());
        }
    }
}
