package com.velberex.drink.cysdk;

import android.content.Context;

import com.sohu.cyan.android.sdk.api.CallBack;
import com.sohu.cyan.android.sdk.api.CyanAccount;

/**
 * Signs the app user in and out of the comment service.
 */
public class CyanUtil {

    public static void setCySSO(Context context, String userId, String nickname, String avatarUrl, CallBack callBack) {
        CyanAccount.setAccount(userId, nickname, avatarUrl, callBack);
    }

    public static void cyanSSOLogOut(Context context) {
        CyanAccount.logOut();
    }
}
