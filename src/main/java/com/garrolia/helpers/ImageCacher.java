package com.garrolia.helpers;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Keyed in-memory bitmap cache; once the kilobyte budget is exceeded, the least recently used
 * entries are evicted.
 */
public class ImageCacher{
    private LruCache<String, Bitmap> mMemoryCache;

    public ImageCacher(){
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            // getByteCount is only reached on API 12 and later because of the version check below.
            @SuppressLint("NewApi")
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
                    // Before API 12 getByteCount is unavailable; row bytes times height gives the
                    // same byte total.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
                } else {
                    return bitmap.getByteCount() / 1024;
                }
            }
        };
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * A bitmap already stored under the key is replaced; LruCache rejects a null key or value.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {

        mMemoryCache.put(key, bitmap);
    }

    /**
     * Returns the summed sizeOf values in kilobytes, not the number of bitmaps.
     */
    public int size(){
        return mMemoryCache.size();
    }
}
