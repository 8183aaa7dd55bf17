// Stand-in for the Baidu Frontia sign-in service: the sign-in callbacks. Not the real SDK.
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public class FrontiaAuthorizationListener {

    public interface AuthorizationListener {
        void onSuccess(FrontiaUser user);

        void onFailure(int errorCode, String errorMessage);

        void onCancel();
    }
}
