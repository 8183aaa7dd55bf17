package com.velberex.drink.struct;

/**
 * The product behind a scanned code; data is null when the code is unknown.
 */
public class ScanCodeResponse {
    public Product data;

    public static class Product {
        public String name;
        public float price;
        public String fac_name;
        public String supplier;
        public String fac_status;
    }
}
