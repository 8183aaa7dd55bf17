/*
 * Provides one shared Picasso whose downloader is DrinkDownload, so images load with session
 * headers.
 */
package com.velberex.drink.network;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class DrinkPicasso {
    static Picasso singleton = null;

    public static Picasso with(Context context) {
        // Only the first context is used; later calls ignore theirs.
        if (singleton == null) {
            singleton = new Picasso.Builder(context)
                    .downloader(new DrinkDownload(context))
                    .debugging(false).build();
        }
        return singleton;
    }
}
