package com.velberex.drink.struct;

import java.io.Serializable;
import java.util.List;

/**
 * Articles (type 0) or the promotion (type 1, message.image). Not an IOResponseBase: its message
 * is an object, and Gson refuses two fields named message.
 */
public class InfomationResponse {
    public int code;
    public List<ArticleItem> data;
    public Message message;

    public static class Message {
        public String image;
    }

    public static class ArticleItem implements Serializable {
        public String icon;
        public String title;
        public String des;
        public String url;
    }
}
