// Stand-in for the Baidu Frontia sign-in service: the signed-in social user. Not the real SDK.
package com.baidu.frontia;

public class FrontiaUser {

    private final String id;
    private final String name;
    private final long expiresIn;

    public FrontiaUser(String id, String name, long expiresIn) {
        this.id = id;
        this.name = name;
        this.expiresIn = expiresIn;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public long getExpiresIn() {
        return expiresIn;
    }
}
