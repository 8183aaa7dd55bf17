package com.velberex.drink.struct;

import java.util.List;

/**
 * Toast texts of one kind (for example jingjiuci); ar_type 0 elders, 1 leaders, other friends.
 */
public class ArticleResponse {
    public List<ArticleItem> data;

    public static class ArticleItem {
        public String ar_listdec;
        public int ar_type;
    }
}
