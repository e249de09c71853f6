/*
 * ViewPager whose swiping is switched by setEnabled: both touch hooks check isEnabled() first and
 * call the ViewPager logic only when it is true.
 */
package com.ellania.toy.julyteaview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An image ViewPager that the user can swipe only while it is enabled: a single image keeps it
 * disabled, more images enable it.
 */
public class SwitchImageViewPager extends ViewPager {

    public SwitchImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false while disabled means the pager never intercepts, so its children still
        // get their touches.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While disabled no touch is consumed, so each event goes back to the parent.
        return isEnabled() && super.onTouchEvent(ev);
    }
}
