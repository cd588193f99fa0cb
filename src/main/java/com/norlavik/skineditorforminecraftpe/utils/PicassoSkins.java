package com.norlavik.skineditorforminecraftpe.utils;

import android.content.Context;

import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/** The app's one Picasso for skin previews, with a memory cache that can be emptied. */
public class PicassoSkins {

    private static Picasso sPicasso;
    private static LruCache sCache;

    public static void init(Context context) {
        sCache = new LruCache(context);
        sPicasso = new Picasso.Builder(context).memoryCache(sCache).build();
    }

    public static Picasso get() {
        return sPicasso;
    }

    public static void clearCache() {
        sCache.clear();
    }
}
