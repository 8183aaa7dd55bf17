package com.velberex.drink.struct;

import com.velberex.drink.network.IOResponseBase;

/**
 * A user's profile; code 1 means success.
 */
public class UserInfoResponse extends IOResponseBase {
    public UserInfo data;

    public static class UserInfo {
        public int user_id;
        public String nickname;
        /** The signature text. */
        public String status;
        public String user_mail;
        /** PlaceJson id of the city. */
        public int district;
        /** 1 male, 0 female. */
        public int sex;

        public String checkSex() {
            return sex == 1 ? "男" : "女";
        }
    }
}
