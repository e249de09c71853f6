/*
 * Reads the display width in pixels for an activity's window; the value follows the current
 * orientation.
 */
package com.ellania.toy.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

public class WindowUtils {

    /**
     * The width of the activity's display in pixels.
     */
    public static int getWindowWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        // Fills a fresh DisplayMetrics from the window manager's default display.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
