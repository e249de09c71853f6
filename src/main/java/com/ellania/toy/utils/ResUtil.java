/*
 * Reads strings, colors, drawables and dimensions through the application context, so callers need
 * no context of their own. An unknown id throws Resources.NotFoundException.
 */
package com.ellania.toy.utils;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.ellania.toy.application.App;

public class ResUtil {

    public static String getString(int id) {
        return App.get().getString(id);
    }

    public static String getString(int id, Object... args) {
        // args fill the format placeholders of the string.
        return App.get().getString(id, args);
    }

    public static int getColor(int id) {
        return ContextCompat.getColor(App.get(), id);
    }

    public static Drawable getDrawable(int id) {
        return ContextCompat.getDrawable(App.get(), id);
    }

    public static float getDimen(int id) {
        // Returns pixels for the current density, unrounded.
        return App.get().getResources().getDimension(id);
    }
}
