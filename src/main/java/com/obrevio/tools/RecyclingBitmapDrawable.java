package com.obrevio.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * A BitmapDrawable that knows whether the memory cache still holds it, and recycles its bitmap
 * once it has left the cache.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
    private boolean cached;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public synchronized void setIsCached(boolean isCached) {
        if (cached && !isCached && getBitmap() != null && !getBitmap().isRecycled()) {
            getBitmap().recycle();
        }
        cached = isCached;
    }
}
