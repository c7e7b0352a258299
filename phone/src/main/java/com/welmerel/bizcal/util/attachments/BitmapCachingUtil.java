package com.welmerel.bizcal.util.attachments;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BitmapCachingUtil {
    /**
     * Null until initBitmapCaching runs, which must happen before addBitmapToMemoryCache.
     */
    private static LruCache mMemoryCache;

    public static void initBitmapCaching() {
        // Get max available VM memory, exceeding this amount will throw an
        // OutOfMemory exception. Stored in kilobytes as LruCache takes an
        // int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // An existing entry is never replaced, so the first bitmap stored under a key wins. Null
        // keys or bitmaps are not stored.
        if (key != null && bitmap != null && getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    public static HashMap filePathsToBitmaps(ArrayList<String> filePaths) {
        HashMap<String, Bitmap> bitmaps = new HashMap<>();
        if (filePaths != null) {
            int i = 0;
            for (String filePath : filePaths) {
                if (filePath != null) {
                    // i tracks the loop position, so filePaths.get(i) equals filePath. Cache
                    // misses map to null, and duplicate paths collapse to one entry.
                    bitmaps.put(filePaths.get(i), getBitmapFromMemCache(filePath));
                } else {
                    bitmaps.put(filePaths.get(i), null);
                }
                i++;
            }
        }

        return bitmaps;
    }

    public static Bitmap getBitmapFromMemCache(String key) {
        if(mMemoryCache != null) {
            return (Bitmap) mMemoryCache.get(key);
        }
        return null;
    }

    /**
     * Exposes the live cache itself, which is null before initialization.
     */
    public static LruCache getMemoryCache() {
        return mMemoryCache;
    }
}
