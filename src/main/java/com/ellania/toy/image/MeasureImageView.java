/*
 * onMeasure writes every measured size into one Point, and getPoint returns that same object, so a
 * caller holding it sees later measures too; before the first measure it is 0 x 0.
 */
package com.ellania.toy.image;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that remembers its measured size, so that a loader can decode a bitmap no larger
 * than needed.
 */
public class MeasureImageView extends ImageView {

    private final Point point = new Point();

    public MeasureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        point.set(getMeasuredWidth(), getMeasuredHeight());
    }

    public Point getPoint() {
        return point;
    }
}
