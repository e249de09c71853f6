/*
 * Both public methods walk the internal and the external cache folder recursively: one adds up
 * file lengths, the other deletes everything below each folder but keeps the folders themselves.
 */
package com.ellania.toy.helper;

import com.ellania.toy.application.App;

import java.io.File;
import java.util.Locale;

/**
 * The app's cache: its internal and external cache folders, which hold Glide's image disk cache
 * and the app's temporary files.
 */
public class CacheHelper {

    /**
     * The size of all cached files, for example "12.3MB".
     */
    public static String getAllCacheSize() throws Exception {
        long size = sizeOf(App.get().getCacheDir()) + sizeOf(App.get().getExternalCacheDir());
        // Bytes to megabytes with one decimal, with Locale.US keeping the decimal point:
        // 12,900,000 bytes gives "12.3MB".
        return String.format(Locale.US, "%.1fMB", size / 1024f / 1024f);
    }

    /**
     * Deletes every cached file; takes time, so call it off the main thread.
     */
    public static void clearCache() {
        deleteContents(App.get().getCacheDir());
        deleteContents(App.get().getExternalCacheDir());
    }

    private static long sizeOf(File file) {
        // A missing external cache folder, as when there is no shared storage, counts as 0.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for a folder that can't be read, which then counts as 0.
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Children go first so a folder is already empty when its own delete runs; a delete
            // that fails is not reported.
            deleteContents(child);
            child.delete();
        }
    }
}
