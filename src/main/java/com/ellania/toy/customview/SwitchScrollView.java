/*
 * Lets the ScrollView handle touches only while the view is enabled.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that scrolls only while enabled. Detail screens keep it disabled until their page
 * has loaded and then call setEnabled(true).
 */
public class SwitchScrollView extends ScrollView {

    public SwitchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled, it neither takes touches from its children nor handles them itself.
        // Scrolling from code is not blocked.
        return isEnabled() && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here means a disabled view lets the touch go on to the views behind it.
        return isEnabled() && super.onTouchEvent(ev);
    }
}
