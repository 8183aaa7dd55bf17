/*
 * A Picasso downloader over OkHttp that gives image requests the same cookie, token and
 * device-name headers as API calls, and saves a session cookie from image responses.
 * openConnection adds the headers and records the connection in a per-thread slot. load then runs
 * the superclass load and reads Set-Cookie from that recorded connection. Only the Context
 * constructor sets mContext; the other constructors leave it null, so those instances neither send
 * headers nor save cookies. Unlike AppRequestInterceptor, no X-Device-udid header is sent.
 */
package com.velberex.drink.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.picasso.Downloader;
import com.squareup.picasso.OkHttpDownloader;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

public class DrinkDownload extends OkHttpDownloader {

    /**
     * These keys are shared with AppRequestInterceptor and OKClient, so all three read and write
     * one session.
     */
    private static final String KEY_COOKIE = "key_cookie";
    private static final String KEY_TOKEN = "key_token";
    /** Picasso loads on several threads at once, so each thread keeps the connection it opened. */
    private final ThreadLocal<HttpURLConnection> mConnection = new ThreadLocal<HttpURLConnection>();
    private Context mContext;

    public DrinkDownload(Context context) {
        super(context);
        mContext = context;
    }

    public DrinkDownload(File cacheDir) {
        super(cacheDir);
    }

    public DrinkDownload(Context context, long maxSize) {
        super(context, maxSize);
    }

    public DrinkDownload(File cacheDir, long maxSize) {
        super(cacheDir, maxSize);
    }

    public DrinkDownload(OkHttpClient client) {
        super(client);
    }

    @Override
    protected HttpURLConnection openConnection(Uri uri) throws IOException {
        // Headers are added here, before load sends the request on this connection.
        HttpURLConnection connection = super.openConnection(uri);
        if (mContext != null) {
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mContext);
            String cookie = spf.getString(KEY_COOKIE, null);
            if (!TextUtils.isEmpty(cookie)) {
                connection.addRequestProperty("Cookie", cookie);
            }
            String token = spf.getString(KEY_TOKEN, null);
            if (!TextUtils.isEmpty(token)) {
                connection.addRequestProperty("X-Token-Val", token);
            }
            StringBuilder sb = new StringBuilder();
            sb.append("Android").append(" ").append(Build.VERSION.RELEASE).append("; ")
                    .append(Build.MANUFACTURER).append("; ").append(Build.BRAND).append("; ")
                    .append(Build.MODEL).append("; ").append(Build.DISPLAY);
            connection.addRequestProperty("X-Device-Name", sb.toString());
        }
        // load reads the response headers from the connection this thread opened for its load.
        mConnection.set(connection);
        return connection;
    }

    @Override
    public Downloader.Response load(Uri uri, boolean localCacheOnly) throws IOException {
        // The superclass load calls openConnection on this same thread, so mConnection holds this
        // load's connection once it returns.
        Downloader.Response response = super.load(uri, localCacheOnly);
        if (mContext != null) {
            SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mContext);
            String cookie = mConnection.get().getHeaderField("Set-Cookie");
            if (!TextUtils.isEmpty(cookie)) {
                // Only the first segment, the name=value pair, is kept; attributes after the first
                // semicolon are dropped. For example, "sid=abc; Path=/" stores "sid=abc".
                String[] cookieInfo = cookie.split(";");
                if (cookieInfo != null && cookie.length() > 0) {
                    cookie = cookieInfo[0];
                    if (!TextUtils.isEmpty(cookie)) {
                        // commit writes synchronously, so the cookie is saved before this method
                        // returns.
                        spf.edit().putString(KEY_COOKIE, cookie).commit();
                    }
                }
            }
        }
        return response;
    }
}
