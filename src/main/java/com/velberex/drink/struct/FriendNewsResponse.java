package com.velberex.drink.struct;

import com.velberex.drink.network.IOResponseBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * One page of circle posts; code 300 means not logged in.
 */
public class FriendNewsResponse extends IOResponseBase {
    public List<FriendNewsItem> data;

    /**
     * A post or a reply. Inner class: callers create replies with response.new FriendNewsItem().
     */
    public class FriendNewsItem {
        public int post_id;
        public int post_uid;
        public String post_nickname;
        public String post_msg;
        /** Unix time in seconds. */
        public long post_time;
        public int post_like;
        public boolean isMyLike;
        public String addr;
        public String phoneFlag;
        public List<FriendNewsItem> reply;
        public List<PhotoItem> post_photo;

        /** post_time as "yyyy-MM-dd HH:mm". */
        public String getTime() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(post_time * 1000L));
        }
    }

    public static class PhotoItem {
        /** Path relative to the API host. */
        public String file_save;
    }
}
