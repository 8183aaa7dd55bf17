/*
 * A Retrofit OkHttp client that, after each request, saves the session cookie from the response's
 * Set-Cookie header into default shared preferences. AppRequestInterceptor reads it from there for
 * later requests. A ProtocolException is printed and rethrown unchanged; other exceptions pass
 * straight through.
 */
package com.velberex.drink.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.List;

import retrofit.client.Header;
import retrofit.client.OkClient;
import retrofit.client.Request;
import retrofit.client.Response;

public class OKClient extends OkClient {

    private static final String KEY_COOKIE = "key_cookie";

    private final Context mContext;

    public OKClient(Context context) {
        mContext = context;
    }

    HttpURLConnection httpURLConnection;
    @Override protected HttpURLConnection openConnection(Request request) throws IOException {
        httpURLConnection = super.openConnection(request);
        return httpURLConnection;

    }

    @Override
    public Response execute(Request request) throws IOException {

        try {
            Response response = super.execute(request);

            // With a null context the response is returned without any cookie being stored.
            if (mContext != null) {
                SharedPreferences spf = PreferenceManager.getDefaultSharedPreferences(mContext);
                List<Header> list = response.getHeaders();
                // Headers are handled in order, so if a response has several Set-Cookie headers,
                // the last non-empty one is what stays in preferences.
                for (Header header : list) {
                    String nameStr = header.getName();
                    String valueStr = header.getValue();
                    // The name match is exact and case-sensitive.
                    if ("Set-Cookie".equals(nameStr) ){
                        // For example, "token=xyz; HttpOnly" splits into "token=xyz" and "
                        // HttpOnly", and only "token=xyz" is stored.
                        String[] cookieInfo = valueStr.split(";");
                        if (cookieInfo != null && cookieInfo.length > 0) {
                            String cookie = cookieInfo[0];
                            if (!TextUtils.isEmpty(cookie)) {
                                spf.edit().putString(KEY_COOKIE, cookie).commit();
                            }
                        }
                    }
                }

            }
            return response;
        } catch (ProtocolException e) {
            e.printStackTrace();
            throw e;
        }

    }
}
