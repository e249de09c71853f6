/*
 * Reads a video's length and writes a thumbnail image of it, both from a local path. Both report
 * failure with a plain value, 0 or null, instead of throwing.
 */
package com.ellania.toy.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Facts about local video files, for sending them in the chat.
 */
public class VideoUtil {

    /**
     * The length of the video in seconds, 0 if it can't be read.
     */
    public static int getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The metadata gives milliseconds as text, and integer division drops the remainder,
            // so 5999 ms becomes 5.
            return ms == null ? 0 : (int) (Long.parseLong(ms) / 1000);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                // Released in every case; a failure on release is ignored so it cannot replace the
                // result.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Writes a frame of the video as a JPEG into out.
     *
     * @return the path of out, or null when no frame could be had
     */
    public static String getVideoThumbnail(String videoPath, File out) {
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
        if (thumbnail == null) {
            return null;
        }
        try {
            FileOutputStream stream = new FileOutputStream(out);
            try {
                // Quality 80 of 100; any existing file at out is overwritten.
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            } finally {
                stream.close();
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after the bitmap is written or has failed, freeing its pixels; the bitmap
            // cannot be used after this.
            thumbnail.recycle();
        }
    }
}
