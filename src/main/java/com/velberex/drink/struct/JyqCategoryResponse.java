package com.velberex.drink.struct;

import java.util.ArrayList;

/**
 * Article categories; ca_sname is the slug of the category's article list.
 */
public class JyqCategoryResponse {
    public ArrayList<CategoryItem> data;

    public static class CategoryItem {
        public String ca_sname;
        public String ca_title;
    }
}
