// Stand-in for the Baidu Frontia sign-in service (QQ / Sina sign-in). Not the real SDK: it only
// holds the members the app calls, and signs in a local user made from the device id.
package com.baidu.frontia;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {

    private static final FrontiaAuthorization AUTHORIZATION = new FrontiaAuthorization();

    public static FrontiaAuthorization getAuthorization() {
        return AUTHORIZATION;
    }
}
