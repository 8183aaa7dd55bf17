// Stand-in for the Baidu Frontia sign-in service (QQ / Sina sign-in). Not the real SDK: authorize
// answers at once with a local user whose id comes from the device's ANDROID_ID and the media type.
package com.baidu.frontia.api;

import android.app.Activity;
import android.provider.Settings;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorization {

    public enum MediaType {
        SINAWEIBO("sinaweibo"), QZONE("qzone");

        private final String value;

        MediaType(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /** Nothing to set up in the stand-in. */
    public void enableSSO(String mediaType, String appKey) {
    }

    public void authorize(Activity activity, String mediaType, FrontiaAuthorizationListener.AuthorizationListener listener) {
        String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String name = "user" + androidId.substring(0, Math.min(6, androidId.length()));
        listener.onSuccess(new FrontiaUser(androidId + "-" + mediaType, name, 0));
    }
}
