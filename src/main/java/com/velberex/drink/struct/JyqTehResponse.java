package com.velberex.drink.struct;

import java.util.List;

/**
 * Special offers; price is the offer price, price1 the original price.
 */
public class JyqTehResponse {
    public List<TehItem> data;

    public static class TehItem {
        public int ar_id;
        public String ar_thumb;
        public float price;
        public float price1;
    }
}
