/*
 * Each method starts a Glide request bound to the application context rather than to a screen. The
 * plain and placeholder loads cache both the download and the resized result on disk, while the
 * circle load leaves Glide's default caching.
 */
package com.ellania.toy.helper;

import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Loads images into ImageViews through Glide (memory and disk cached). Loads are tied to the
 * application, so a row bound after its screen closed does not fail.
 */
public class ImageHelper {

    public static void requestImage(ImageView view, String url) {
        // DiskCacheStrategy.ALL keeps both the original download and the version resized for this
        // view, so a later load of the same url can skip the network.
        Glide.with(view.getContext().getApplicationContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL).into(view);
    }

    /**
     * @param placeholder shown while loading and when the image can't be had
     */
    public static void requestImage(ImageView view, String url, int placeholder) {
        // The same drawable shows while loading and when the load fails, for example on a null or
        // unreachable url.
        Glide.with(view.getContext().getApplicationContext()).load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(placeholder).error(placeholder).into(view);
    }

    /**
     * Loads the image cropped to a circle, as avatars are shown.
     */
    public static void requestCircleImage(final ImageView view, String url, int placeholder) {
        // asBitmap gives the target below a Bitmap to wrap, and centerCrop fills the view's bounds
        // before rounding.
        Glide.with(view.getContext().getApplicationContext()).load(url).asBitmap().centerCrop()
                .placeholder(placeholder).error(placeholder).into(new BitmapImageViewTarget(view) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable circle = RoundedBitmapDrawableFactory.create(view.getResources(), resource);
                // The round drawable is set in place of the square bitmap Glide would otherwise
                // set.
                circle.setCircular(true);
                view.setImageDrawable(circle);
            }
        });
    }

    /**
     * Sets a drawable resource through Glide, which cancels any load still pending for the view.
     */
    public static void setImageResource(ImageView view, int resId) {
        Glide.with(view.getContext().getApplicationContext()).load(resId).into(view);
    }
}
