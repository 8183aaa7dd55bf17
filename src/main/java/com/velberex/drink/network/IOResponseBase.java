/*
 * Status code and message fields that response models such as ProductCategory inherit.
 */
package com.velberex.drink.network;

public class IOResponseBase {

    public int code;
    public String message;
}
