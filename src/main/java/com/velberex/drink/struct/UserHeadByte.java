package com.velberex.drink.struct;

import retrofit.mime.TypedByteArray;

/**
 * Head image bytes sent as the raw request body, with their MIME type as Content-Type.
 */
public class UserHeadByte extends TypedByteArray {

    public UserHeadByte(String mimeType, byte[] bytes) {
        super(mimeType, bytes);
    }
}
