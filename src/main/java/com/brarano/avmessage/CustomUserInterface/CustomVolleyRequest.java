/*
 * Lazily creates one shared Volley request queue and an ImageLoader over it. The loader first
 * checks an in-memory LRU cache keyed by URL and stores every bitmap it loads there. Callers reach
 * it through getInstance and getImageLoader.
 */
package com.brarano.avmessage.CustomUserInterface;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue and image loader for the whole app. Loaded bitmaps are kept in a
 * memory cache of 20 images.
 */
public class CustomVolleyRequest {

    private static CustomVolleyRequest customVolleyRequest;

    private final ImageLoader imageLoader;

    private CustomVolleyRequest(Context context) {
        // The application context is used so the queue does not hold on to the calling activity.
        RequestQueue requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            // The default sizeOf counts entries, so the limit is 20 bitmaps whatever their byte
            // size.
            private final LruCache<String, Bitmap> cache = new LruCache<>(20);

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
     * Only the first call's context builds the queue; contexts passed in later calls are ignored.
     */
    public static synchronized CustomVolleyRequest getInstance(Context context) {
        if (customVolleyRequest == null) {
            customVolleyRequest = new CustomVolleyRequest(context);
        }
        return customVolleyRequest;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}
