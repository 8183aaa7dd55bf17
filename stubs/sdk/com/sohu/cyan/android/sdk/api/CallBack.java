// Stand-in for the Sohu Cyan comment-service sign-in: the result callback. Not the real SDK.
package com.sohu.cyan.android.sdk.api;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CallBack {
    void success();

    void error(CyanException e);
}
