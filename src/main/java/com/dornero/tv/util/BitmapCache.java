package com.dornero.tv.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded images by URL. Sizes are counted in KB.
 */
public class BitmapCache extends LruCache<String, Bitmap> {

    public BitmapCache(int maxKb) {
        super(maxKb);
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        return bitmap.getByteCount() / 1024;
    }
}
