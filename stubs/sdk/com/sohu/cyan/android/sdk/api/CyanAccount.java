// Stand-in for the Sohu Cyan comment-service sign-in. Not the real SDK: it keeps the signed-in
// account in memory, answers success, and forgets it on log out.
package com.sohu.cyan.android.sdk.api;

public class CyanAccount {

    public final String userId;
    public final String nickname;
    public final String avatarUrl;

    private static CyanAccount current;

    private CyanAccount(String userId, String nickname, String avatarUrl) {
        this.userId = userId;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    public static void setAccount(String userId, String nickname, String avatarUrl, CallBack callBack) {
        current = new CyanAccount(userId, nickname, avatarUrl);
        callBack.success();
    }

    public static void logOut() {
        current = null;
    }
}
