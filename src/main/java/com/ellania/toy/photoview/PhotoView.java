/*
 * Draws the image through three matrices. baseMatrix fits the drawable centred in the view,
 * suppMatrix holds the user's zoom and pan, and drawMatrix is their product, set as the image
 * matrix. Touches feed a ScaleGestureDetector for pinch zoom and a GestureDetector for pan, double
 * tap and single tap. Every change goes through apply, which shifts suppMatrix so the image stays
 * centred or covers the view edges. reset rebuilds the fit whenever the drawable or the view size
 * changes.
 */
package com.ellania.toy.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that shows its image fitted and centred, and lets the user zoom it (pinch, up to
 * 3x; a double tap toggles 2x) and move it while zoomed. While the image is not zoomed, swipes are
 * left to the parent, such as a ViewPager.
 */
public class PhotoView extends ImageView {

    private static final float MAX_SCALE = 3f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    /**
     * rect and values are reused on every gesture step instead of being allocated per event.
     */
    private final RectF rect = new RectF();
    private final float[] values = new float[9];
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getScale();
                float factor = detector.getScaleFactor();
                // The factor is clamped so the scale stays between 1 and MAX_SCALE. At scale 2.5,
                // a pinch factor of 1.5 is cut to 3 / 2.5 = 1.2. At scale 1, any factor below 1
                // becomes 1.
                factor = Math.max(1f / scale, Math.min(MAX_SCALE / scale, factor));
                suppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                apply();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At scale 1, apply would centre the image again anyway, so only a zoomed image
                // pans.
                if (getScale() > 1f) {
                    suppMatrix.postTranslate(-distanceX, -distanceY);
                    apply();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A zoomed image, even one pinched to 3x, snaps back to the fit. An unzoomed one
                // doubles around the tapped point, and apply then pulls its edges back into place.
                if (getScale() > 1f) {
                    suppMatrix.reset();
                } else {
                    suppMatrix.postScale(2f, 2f, e.getX(), e.getY());
                }
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Single taps become clicks, so an OnClickListener works. The confirmed tap waits
                // until a double tap is ruled out.
                return performClick();
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A new image starts fitted, with no zoom.
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size. Before layout the width is 0, and reset returns early.
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // At scale 1 with one finger, the parent may take over the gesture, e.g. to swipe to
            // the next page. A zoomed image or a second finger keeps the gesture here, so a pinch
            // is not taken away.
            getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        // Every event is consumed, so both detectors receive the whole gesture from ACTION_DOWN
        // on.
        return true;
    }

    /**
     * Reads only the X scale of suppMatrix, which is the zoom relative to the fitted image. The
     * code always scales X and Y equally.
     */
    private float getScale() {
        suppMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Fits the image into the view and drops any zoom. */
    private void reset() {
        // Called from ImageView's constructor too, before the fields are set.
        if (baseMatrix == null) {
            return;
        }
        Drawable d = getDrawable();
        // Without a drawable, a laid-out view and a known intrinsic size, nothing can be fitted,
        // so the current matrix stays.
        if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        baseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        suppMatrix.reset();
        apply();
    }

    /** Keeps the image centred while it is smaller than the view, else keeps its edges on screen. */
    private void apply() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        // This first pass finds where the image would land, so the correction can be computed.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        drawMatrix.mapRect(rect);
        // The correction is added to suppMatrix itself, so later gestures start from the corrected
        // position.
        suppMatrix.postTranslate(offset(rect.left, rect.right, getWidth()), offset(rect.top, rect.bottom, getHeight()));
        // drawMatrix is rebuilt after the shift, so the matrix that is drawn includes the
        // correction.
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float offset(float start, float end, int size) {
        // A 200-wide image at start 50 in a 400-wide view gets (400 - 200) / 2 - 50 = 50 and is
        // centred at 100..300. A 600-wide image at start 30 gets -30, so its left edge meets 0.
        // One ending at 350 gets +50.
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        } else if (start > 0) {
            return -start;
        } else if (end < size) {
            return size - end;
        }
        return 0;
    }
}
