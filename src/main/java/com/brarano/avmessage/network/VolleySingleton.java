/*
 * On the first getsInstance() call, builds one process-wide Volley queue from the application
 * context and an ImageLoader whose memory cache is an LruCache keyed by URL. The cache is sized in
 * kilobytes: an eighth of the maximum heap, with each bitmap weighed by its byte count in
 * kilobytes.
 */
package com.brarano.avmessage.network;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.brarano.avmessage.Utility.BraranoAvatar;

/**
 * The app's one Volley request queue, built on the application context, and an ImageLoader that
 * keeps recent bitmaps in a memory cache of an eighth of the heap.
 */
public class VolleySingleton {

    private static VolleySingleton sInstance;
    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton() {
        mRequestQueue = Volley.newRequestQueue(BraranoAvatar.getAppContext());
        // Example: a 256 MB heap is 262144 KB, and an eighth of that gives 32768, a 32 MB cache
        // counted in KB.
        final int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Must use the same unit as cacheSize; e.g. a 1080×1920 ARGB_8888 bitmap is
                    // 8294400 bytes, so it weighs 8100.
                    return value.getByteCount() / 1024;
                }
            };

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * Synchronized so two threads calling at the same moment cannot build two queues.
     */
    public static synchronized VolleySingleton getsInstance() {
        if (sInstance == null) {
            sInstance = new VolleySingleton();
        }
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        mRequestQueue.add(request);
    }

    public ImageLoader getmImageLoader() {
        return mImageLoader;
    }
}
