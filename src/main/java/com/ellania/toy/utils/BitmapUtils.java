/*
 * Static bitmap helpers. They produce PNG bytes for share thumbnails, compress a bitmap as JPEG
 * toward a 100 KB limit, and load a photo file scaled down by a power of two to near the screen
 * size, optionally rotated as its EXIF orientation says. Each helper works on one bitmap at a time
 * and keeps no state.
 */
package com.ellania.toy.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;

import com.ellania.toy.application.App;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers: bytes for sharing, compression for upload, loading of local photos.
 */
public class BitmapUtils {

    /**
     * The bitmap as PNG bytes (share thumbnails); recycles it if asked.
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        if (needRecycle) {
            // Recycling happens only after compress has written all bytes, and the caller must not
            // use bmp afterwards.
            bmp.recycle();
        }
        return out.toByteArray();
    }

    /**
     * The bitmap as a JPEG of at most 100 KB where the quality allows (it is lowered step by step
     * down to 10), decoded back.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps down 100, 90, … 10, so there are at most ten encodings. If the image is
        // still over 100 KB at quality 10, that last result is used anyway.
        while (out.size() > 100 * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        byte[] bytes = out.toByteArray();
        // The result is a new bitmap. The input is neither recycled nor changed.
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Loads a photo file, scaled down by powers of two to about the screen's size.
     *
     * @param adjustOrientation turn it upright as its EXIF orientation says
     */
    public static Bitmap loadBitmap(String path, boolean adjustOrientation) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass only reads the size into outWidth and outHeight and allocates no pixels. If
        // the file cannot be decoded, the second decode returns null, and null is returned as is.
        BitmapFactory.decodeFile(path, options);
        DisplayMetrics dm = App.get().getResources().getDisplayMetrics();
        int max = Math.max(dm.widthPixels, dm.heightPixels);
        int sample = 1;
        // The sample doubles while halving again would still leave the long side at least the
        // screen's long side. A 4000 px photo on a 1920 px screen: 4000 / 2 = 2000 ≥ 1920 gives
        // sample 2, then 4000 / 4 = 1000 < 1920 stops, so it is decoded at 2000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= max) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null || !adjustOrientation) {
            return bitmap;
        }
        int degrees = 0;
        try {
            // Only the 90, 180 and 270 rotations are handled. Other orientation values, or EXIF
            // that cannot be read, leave the bitmap as decoded.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
            }
        } catch (Exception e) {
            LogCat.L.e(e);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // Returns a new bitmap, filtered for smooth edges, with width and height swapped for 90
        // and 270.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
