package com.velberex.drink.struct;

import java.util.List;

/**
 * One page of newly joined users.
 */
public class NewUserResponse {
    public List<NewUserItem> data;

    public static class NewUserItem {
        public int user_id;
        public String nickname;
    }
}
