/*
 * getInstance gives one shared loader. loadImage answers from the LruCache when it can; otherwise
 * a two-thread pool decodes the file with a power-of-two sample size chosen from the requested
 * size, caches it and posts it back to the main thread through the handler. A caller therefore has
 * to handle both the returned bitmap and the later callback.
 */
package com.ellania.toy.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from local files, scaled down to the size they are shown at, on background threads,
 * and keeps them in a memory cache (an eighth of the heap).
 */
public class LocalImageLoader {

    private static LocalImageLoader instance;

    private final LruCache<String, Bitmap> cache;
    private final ExecutorService pool = Executors.newFixedThreadPool(2);
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocalImageLoader() {
        // The limit and sizeOf are both in bytes: with a 256MB heap limit the cache holds up to
        // 32MB of bitmaps, evicting the least recently used.
        cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * synchronized so that two threads asking at once can't create two loaders.
     */
    public static synchronized LocalImageLoader getInstance() {
        if (instance == null) {
            instance = new LocalImageLoader();
        }
        return instance;
    }

    /**
     * Returns the cached bitmap of path at once if there is one; otherwise returns null and hands
     * the bitmap to the callback on the main thread once it is decoded.
     */
    public Bitmap loadImage(final String path, final Point size, final ImageCallBack callBack) {
        // Two requests for a path not yet cached each start a decode; the later put replaces the
        // earlier bitmap.
        Bitmap bitmap = cache.get(path);
        if (bitmap != null) {
            return bitmap;
        }
        pool.execute(new Runnable() {
            @Override
            public void run() {
                // A null size, or the 0 x 0 that MeasureImageView reports before its first
                // measure, decodes at full size.
                final Bitmap decoded = decode(path, size == null ? 0 : size.x, size == null ? 0 : size.y);
                // An unreadable file decodes to null, which is not cached but is still passed to
                // the callback.
                if (decoded != null) {
                    cache.put(path, decoded);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread, so the callback can touch views; the path lets
                        // it match the bitmap to its request.
                        callBack.onImageLoader(decoded, path);
                    }
                });
            }
        });
        return null;
    }

    private static Bitmap decode(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample while the image would still be at least the target size both
            // ways: 4000 x 3000 for 500 x 500 goes 2, then 4, and stops because 3000 / 8 = 375,
            // decoding at 1000 x 750.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public interface ImageCallBack {
        void onImageLoader(Bitmap bitmap, String path);
    }
}
