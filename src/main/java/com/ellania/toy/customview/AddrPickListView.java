/*
 * A ListView that turns each vertical fling into a smooth scroll of exactly one item, whatever the
 * fling's speed. A GestureDetector is fed from the view's own touch listener. When the detector
 * reports a qualifying fling, the ListView's own touch handling is skipped for that event;
 * otherwise the event goes on to the normal ListView handling.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class AddrPickListView extends ListView implements View.OnTouchListener {

    private GestureDetector mGestureDetector;

    private AddrPickListView instance = this;

    public AddrPickListView(Context context) {
        super(context);
        initGestureDetector();
    }

    public AddrPickListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Minimum vertical travel in pixels between the fling's first and last events; anything at
         * or under it is not treated as a fling here.
         */
        private final float constraintY = 5.0f;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = true;
            // Only the vertical travel is used and velocity is ignored. A finger moving 40 px up
            // gives dy = -40, which advances one position; 40 px down goes back one position; a 3
            // px move returns false.
            float dy = e2.getY() - e1.getY();
            if (Math.abs(dy) > constraintY) {
                int num = 1;
                if (dy < 0) {
                    instance.smoothScrollByOffset(num);
                } else {
                    instance.smoothScrollByOffset(-num);
                }
            } else {
                result = false;
            }
            return result;
        }
    }

    private void initGestureDetector() {
        mGestureDetector = new GestureDetector(getContext(), new GestureListener());
        setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector runs first, so a consumed fling short-circuits the ListView's own scrolling
        // for that event.
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

}
