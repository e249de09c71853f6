/*
 * WebView that measures itself to the full height of its content.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that sits inside a scroll view: it grows to the height of its page and leaves the
 * scrolling to the outer view.
 */
public class InsideWebView extends WebView {

    public InsideWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The scroll bar is hidden because, once the view is as tall as its content, it never
        // scrolls itself.
        setVerticalScrollBarEnabled(false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Uses the same largest AT_MOST size as InsideGridView, so the page's full height is
        // reported.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
