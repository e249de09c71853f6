/*
 * Every scroll started through either startScroll overload runs for the duration held here,
 * whatever the caller asks for.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller with a fixed duration, put into a ViewPager so that its pages turn slowly.
 */
public class ImageScroller extends Scroller {

    /**
     * In milliseconds. A change applies only to scrolls started after it.
     */
    private int duration = 250;

    public ImageScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in, such as the one ViewPager works out from the swipe, is ignored
        // in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }
}
