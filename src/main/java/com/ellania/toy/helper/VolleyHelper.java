/*
 * Each call builds a separate queue with its own worker threads, on HttpURLConnection and a disk
 * cache.
 */
package com.ellania.toy.helper;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.ellania.toy.application.App;

import java.io.File;

/**
 * Makes started Volley queues on HurlStack (HttpURLConnection), with a disk cache in the app's
 * cache folder.
 */
public class VolleyHelper {

    public static RequestQueue newRequestQueue() {
        // The cache sits in the "volley" folder of the app's cache dir, so CacheHelper counts it
        // in the cache size and clearCache deletes it.
        File cacheDir = new File(App.get().getCacheDir(), "volley");
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir),
                new BasicNetwork(new HurlStack()));
        // Started here, so requests added to the returned queue run at once.
        queue.start();
        return queue;
    }
}
