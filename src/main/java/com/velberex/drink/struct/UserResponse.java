package com.velberex.drink.struct;

import com.velberex.drink.network.IOResponseBase;

import java.io.Serializable;

/**
 * Login answer; code 1 ok, 100 incomplete, 101 no such user, 102 wrong password.
 */
public class UserResponse extends IOResponseBase {
    public UserData data;

    /** Cached with CacheUtil under its token. */
    public static class UserData implements Serializable {
        public String token;
        public int user_id;
        public String nickname;
    }
}
