package com.velberex.drink.struct;

import java.util.List;

/**
 * One page of products, or the one product of a detail request.
 */
public class ProductResponse {
    public List<ProductItem> data;

    public static class ProductItem {
        public int ar_id;
        public String ar_thumb;
        public String ar_title;
        public String ar_listdec;
        public float price;
        public float price1;
    }
}
