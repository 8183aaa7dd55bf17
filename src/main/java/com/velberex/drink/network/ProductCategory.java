/*
 * A response model for a product category list: the inherited status fields plus data, a list of
 * Category entries whose fields are all kept as strings.
 */
package com.velberex.drink.network;

import java.util.List;

public class ProductCategory extends IOResponseBase{
    public List<Category> data;
    public static class Category{
        public String created_at;
        public String id;
        public String mag_id;
        public String name;
        public String online;
        public String order;
        public String slug;
        public String type;
        public String updated_at;
    }
}
