// Stand-in for the Sohu Cyan comment-service sign-in: its error type. Not the real SDK.
package com.sohu.cyan.android.sdk.exception;

public class CyanException extends Exception {

    public CyanException(String message) {
        super(message);
    }
}
