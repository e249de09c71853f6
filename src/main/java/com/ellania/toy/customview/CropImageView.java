/*
 * The user pans, pinch-zooms or double-taps an image behind a fixed, centred crop frame, then the
 * framed area is extracted as a bitmap. setDrawable stores the image and the frame size in dp and
 * raises isFrist. The next onDraw then calls configureBounds, which fits the image to the view,
 * keeps that rectangle as the 1x base mDrawableSrc and centres the frame mDrawableFloat. Touch
 * handling edits the displayed rectangle mDrawableDst, and invalidateImage pulls it back around
 * the frame. onDraw paints the image at mDrawableDst, then the frame, then a mask outside the
 * frame. getCropImage renders the same layout offscreen and cuts out the framed part.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ellania.toy.R;
import com.ellania.toy.application.App;
import com.ellania.toy.utils.Analytics;
import com.ellania.toy.utils.BitmapUtils;
import com.ellania.toy.utils.LogCat;

/**
 * 图片裁剪View
 */
public class CropImageView extends ImageView {

    // 手势-双击第一次时间
    private long firClick;

    /**
     * Kept for dp conversion and analytics calls.
     */
    protected Context mContext;
    protected Drawable mDrawable; // 图片
    protected FloatDrawable mFloatDrawable; // 裁剪框
    /**
     * Last single-finger position; each pan step moves the image by the change from it.
     */
    private float oldX = 0;
    private float oldY = 0;
    // 设置第1根手指按下时坐标，相当于0
    private float oldx_0 = 0;
    private float oldy_0 = 0;
    // 设置第2根手指按下时坐标，相当于1
    private float oldx_1 = 0;
    private float oldy_1 = 0;

    /**
     * Touch state runs from single to multi-start (on the first event with two or more pointers)
     * to multi-touching (on the next one), and returns to single whenever one pointer remains.
     */
    private final int STATUS_Touch_SINGLE = 1;
    private final int STATUS_TOUCH_MULTI_START = 2;
    private final int STATUS_TOUCH_MULTI_TOUCHING = 3;
    private int mStatus = STATUS_Touch_SINGLE;

    // 裁剪Box的默认宽高
    private final int defaultCropWidth = 300;
    private final int defaultCropHeight = 300;
    /** 裁剪大小 */
    private int cropWidth = defaultCropWidth;
    private int cropHeight = defaultCropHeight;
    /** 图片初始宽高比 */
    protected float oriRationWH = 0;
    /** 最大放大倍数 */
    protected final float maxZoomOut = 8f;
    /** 最小放大倍数 */
    protected final float minZoomIn = 1f;
    /** 图片的初始显示区域 */
    protected Rect mDrawableSrc = new Rect();
    /** 图片的实际显示区域：缩放+移动 */
    protected Rect mDrawableDst = new Rect();
    /** 裁剪区域 */
    protected Rect mDrawableFloat = new Rect();
    /** 判断是否是第一次进入的标记 */
    protected boolean isFrist = true;

    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        try {
            // hardware acceleration 一定要关掉，而且必须在draw之前关闭
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        mFloatDrawable = new FloatDrawable();
    }

    /**
     * 设置裁剪图片
     * 
     * @param drawable 图片资源
     * @param width 裁剪宽
     * @param height 裁剪高
     * @param deviceHeight 设备可用高宽
     */
    public void setDrawable(Drawable drawable, int width, int height, int deviceHeight) {
        // The dp width and height are converted to pixels only in configureBounds, so raising
        // isFrist is what makes the new frame size take effect on the next draw.
        this.mDrawable = drawable;
        cropWidth = width;
        cropHeight = height;
        isFrist = true;
        invalidate();
    }

    /**
     * 缩放裁剪
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The state update runs before the action switch so that a move event in the same call
        // already sees the current mode.
        if (event.getPointerCount() > 1) {
            if (mStatus == STATUS_Touch_SINGLE) {
                mStatus = STATUS_TOUCH_MULTI_START;
                oldx_0 = event.getX(0);
                oldy_0 = event.getY(0);
                oldx_1 = event.getX(1);
                oldy_1 = event.getY(1);
            } else if (mStatus == STATUS_TOUCH_MULTI_START) {
                mStatus = STATUS_TOUCH_MULTI_TOUCHING;
            }
        } else {
            // Leaving a pinch resets the pan origin to the remaining finger so the image does not
            // jump by the distance between fingers.
            if (mStatus == STATUS_TOUCH_MULTI_START || mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                oldx_0 = 0;
                oldy_0 = 0;
                oldx_1 = 0;
                oldy_1 = 0;
                oldX = event.getX();
                oldY = event.getY();
            }
            mStatus = STATUS_Touch_SINGLE;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX();
                oldY = event.getY();
                // Counts downs in a double-tap attempt. The second down always resets the count,
                // so a third tap begins a new pair, and only a second down within 400 ms of the
                // first zooms.
                count++;
                if (count == 1) {
                firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    long secClick = System.currentTimeMillis();
                    if (secClick - firClick < 400) {
                        int centerX = mDrawableDst.centerX(); // 中点X
                        int centerY = mDrawableDst.centerY(); // 中点Y

                        int _newWidth = mDrawableDst.width(); // 原来的宽
                        int _newHeight = mDrawableDst.height(); // 原来的高

                        Analytics.onEvent(mContext, "pic_double_click");
                        // Integer quotient of the displayed and base widths chooses the next zoom
                        // step: 1.5x gives 1 and goes to 2x, 3x gives 3 and goes to 4x, and 4x or
                        // more goes back to 1x. A quotient of 0 keeps the current size.
                        int ratio = mDrawableDst.width() / mDrawableSrc.width();
                        if (ratio >= 1) {
                            if (ratio >= 1 && ratio < 2) {
                                _newWidth = 2 * mDrawableSrc.width();
                                _newHeight = (int) (_newWidth / oriRationWH);
                            } else if (ratio >= 2 && ratio < 4) {
                                _newWidth = 4 * mDrawableSrc.width();
                                _newHeight = (int) (_newWidth / oriRationWH);
                            } else {
                                _newWidth = mDrawableSrc.width();
                                _newHeight = (int) (_newWidth / oriRationWH);
                            }
                        }

                        // Every resize keeps the old centre, then invalidateImage shifts the
                        // rectangle back around the frame.
                        mDrawableDst.set(centerX - _newWidth / 2, centerY - _newHeight / 2, centerX + _newWidth / 2, centerY + _newHeight / 2);
                        invalidateImage();
                    }
                    count = 0;
                    firClick = 0;
                }
                break;
            case MotionEvent.ACTION_UP:
                // On lift, a rectangle dragged far off the view is pulled back (see checkBounds).
                checkBounds();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mStatus == STATUS_TOUCH_MULTI_TOUCHING) {
                    float newx_0 = event.getX(0);
                    float newy_0 = event.getY(0);
                    float newx_1 = event.getX(1);
                    float newy_1 = event.getY(1);

                    float oldWidth = Math.abs(oldx_1 - oldx_0);
                    float oldHeight = Math.abs(oldy_1 - oldy_0);
                    float newWidth = Math.abs(newx_1 - newx_0);
                    float newHeight = Math.abs(newy_1 - newy_0);

                    // The scale comes from whichever axis's finger spread changed more. Example:
                    // width spread 100 to 120 and height spread 50 to 55 use the width, so ration
                    // = 1.2 and a 500 px image becomes 600 px wide.
                    boolean isDependHeight = Math.abs(newHeight - oldHeight) > Math.abs(newWidth - oldWidth);
                    float ration;
                    if (isDependHeight) {
                        ration = newHeight / oldHeight;
                    } else {
                        ration = newWidth / oldWidth;
                    }

                    int centerX = mDrawableDst.centerX(); // 中点X
                    int centerY = mDrawableDst.centerY(); // 中点Y

                    int _newWidth = (int) (mDrawableDst.width() * ration); // 原来的宽*放大倍数
                    int _newHeight = (int) (_newWidth / oriRationWH); // 等比缩放

                    float tmpZoomRation = (float) _newWidth / (float) mDrawableSrc.width();

                    // Clamps to the zoom limits, e.g. with a base width of 400 a requested 3600
                    // (9x) is cut to 3200 (8x), and anything at or below 400 is set to 400.
                    if (tmpZoomRation >= maxZoomOut) {
                        _newWidth = (int) (maxZoomOut * mDrawableSrc.width());
                        _newHeight = (int) (_newWidth / oriRationWH);
                    } else if (tmpZoomRation <= minZoomIn) {
                        // 放大倍数大于等于1
                        _newWidth = (int) (minZoomIn * mDrawableSrc.width());
                        _newHeight = (int) (_newWidth / oriRationWH);
                    }

                    // 设置缩放后图片的显示区域
                    mDrawableDst.set(centerX - _newWidth / 2, centerY - _newHeight / 2, centerX + _newWidth / 2,
                            centerY + _newHeight / 2);
                    invalidateImage();
                    Log.v("width():" + mDrawableSrc.width() + "height():" + mDrawableSrc.height(), "new width():"
                            + mDrawableDst.width() + "new height():" + mDrawableDst.height());

                    Log.v("" + (float) mDrawableSrc.height() / (float) mDrawableSrc.width(),
                            "mDrawableDst:" + (float) mDrawableDst.height() / (float) mDrawableDst.width());

                    // 更新 oldx_0, oldy_0, oldx_1, oldy_1
                    oldx_0 = newx_0;
                    oldy_0 = newy_0;
                    oldx_1 = newx_1;
                    oldy_1 = newy_1;
                } else if (mStatus == STATUS_Touch_SINGLE) {
                    int dx = (int) (event.getX() - oldX);
                    int dy = (int) (event.getY() - oldY);
                    // The origin is updated even when the rounded delta is zero, and such moves
                    // skip the redraw.
                    oldX = event.getX();
                    oldY = event.getY();

                    if (dx == 0 && dy == 0) {
                        break;
                    }
                    mDrawableDst.offset(dx, dy);
                    invalidateImage();
                }
                break;
        }

        return true;
    }

    /**
     * 校正区域
     */
    public void invalidateImage() {
        // Rule kept here: along each axis the image either covers the frame with no gap, or, if
        // smaller, is centred on the frame (stretched to fit in the branches below).
        int x0 = mDrawableDst.left;
        int y0 = mDrawableDst.top;
        int x1 = mDrawableDst.right;
        int y1 = mDrawableDst.bottom;
        int imageWidth = mDrawableDst.width();
        int imageHeight = mDrawableDst.height();
        int l = mDrawableFloat.left;
        int r = mDrawableFloat.right;
        int t = mDrawableFloat.top;
        int b = mDrawableFloat.bottom;
        int xm = (l + r) / 2;
        int ym = (t + b) / 2;
        int areaWidth = mDrawableFloat.width();
        int areaHeignt = mDrawableFloat.height();

        boolean isVertical = imageHeight > imageWidth;

        // Portrait image: if it is shorter than the frame it is stretched to the frame's height,
        // its width is scaled by the same factor, and it is centred horizontally. Otherwise top
        // and bottom gaps are closed by sliding, e.g. with frame 200..800 an image at 250..1250
        // moves to 200..1200.
        if (isVertical) {
            if (imageHeight < areaHeignt) {
                y0 = t;
                y1 = b;
                imageWidth = imageWidth * areaHeignt / imageHeight;
                x0 = xm - imageWidth / 2;
                x1 = xm + imageWidth / 2;
            } else {
                if (y0 > t) {
                    y1 = y1 - (y0 - t);
                    y0 = t;
                } else if (y1 < b) {
                    y0 = y0 + (b - y1);
                    y1 = b;
                }

                if (imageWidth < areaWidth) {
                    x0 = xm - imageWidth / 2;
                    x1 = xm + imageWidth / 2;
                } else if (x0 > l) {

                    x1 = x1 - (x0 - l);
                    x0 = l;
                } else if (x1 < r) {
                    x0 = x0 + (r - x1);
                    x1 = r;
                }
            }
        } else {
            // Landscape image: if it is narrower than the frame it is pinned to the frame's width
            // and its height is multiplied by the whole-number quotient of frame width over image
            // width (600/250 gives 2). Otherwise side gaps are closed by sliding, then it is
            // centred or slid vertically.
            if (imageWidth < areaWidth) {
                x0 = l;
                x1 = r;
                imageHeight = imageHeight * (areaWidth / imageWidth);
                y0 = ym - imageHeight / 2;
                y1 = ym + imageHeight / 2;
            } else {
                if (x0 > l) {
                    x1 = x1 - (x0 - l);
                    x0 = l;
                } else if (x1 < r) {
                    x0 = x0 + (r - x1);
                    x1 = r;
                }

                if (imageHeight < areaHeignt) {
                    y0 = ym - imageHeight / 2;
                    y1 = ym + imageHeight / 2;
                } else if (y0 > t) {
                    y1 = y1 - (y0 - t);
                    y0 = t;
                } else if (y1 < b) {
                    y0 = y0 + (b - y1);
                    y1 = b;
                }
            }
        }
        mDrawableDst.set(x0, y0, x1, y1);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws nothing until an image with a nonzero intrinsic size is set.
        if (mDrawable == null || mDrawable.getIntrinsicWidth() == 0 || mDrawable.getIntrinsicHeight() == 0) {
            return;
        }
        // configureBounds runs on every draw, both for the one-time fitting and to push
        // mDrawableDst and mDrawableFloat into the drawables' bounds.
        configureBounds();
        mDrawable.draw(canvas);
        mFloatDrawable.draw(canvas);

        canvas.save();
        // Clipping out the frame makes drawColor fill only the area around it; save and restore
        // keep that clip from affecting later drawing.
        canvas.clipRect(mDrawableFloat, Region.Op.DIFFERENCE);
        // 设置遮罩颜色
        canvas.drawColor(getResources().getColor(R.color.image_view_bg));
        canvas.restore();
    }

    /**
     * 配置位置、大小
     */
    protected void configureBounds() {
        int w;
        int h;

        DisplayMetrics displayMetrics = App.get().getResources().getDisplayMetrics();
        int screenW = displayMetrics.widthPixels;

        if (isFrist) {
            oriRationWH = ((float) mDrawable.getIntrinsicWidth() / (float) mDrawable.getIntrinsicHeight());
            float iw = mDrawable.getIntrinsicWidth();
            float ih = mDrawable.getIntrinsicHeight();
            // 图片横向
            if (iw / ih >= 1f) {
                float scale = 1f;
                float scale2 = iw / ih;
                if (scale2 > scale) {
                    h = (int) (screenW / scale);
                    w = (int) (h * scale2);
                } else {
                    h = getWidth();
                    w = (int) (h * scale2);
                }
            } else {
                float scale = 0f;
                float scale2 = iw / ih;
                if (scale2 < scale) {
                    w = (int) (screenW * scale);
                    h = (int) (w / scale);
                } else {
                    // Portrait branch: scale2 is positive, so the image takes the view's width and
                    // a height from the aspect ratio, e.g. 600x900 in a 1080 px view gives
                    // 1080x1620.
                    w = getWidth();
                    h = (int) (w / scale2);
                }
            }
            // The base rectangle is centred in the view and copied to mDrawableDst, so zoom limits
            // and double-tap steps are measured against this first fit.
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            int right = left + w;
            int bottom = top + h;
            mDrawableSrc.set(left, top, right, bottom);
            mDrawableDst.set(mDrawableSrc);
            invalidateImage();

            int floatWidth = dipTopx(mContext, cropWidth);
            int floatHeight = dipTopx(mContext, cropHeight);
            // Shrinks the frame to fit the view while keeping the requested width:height ratio,
            // e.g. 300x300 dp at density 3 is 900 px; in an 800 px wide view it becomes 800x800.
            if (floatWidth > getWidth()) {
                floatWidth = getWidth();
                floatHeight = (cropHeight * floatWidth) / cropWidth;
            }
            if (floatHeight > getHeight()) {
                floatHeight = getHeight();
                floatWidth = (cropWidth * floatHeight) / cropHeight;
            }
            int floatLeft = (getWidth() - floatWidth) / 2;
            int floatTop = (getHeight() - floatHeight) / 2;

            mDrawableFloat.set(floatLeft, floatTop, floatLeft + floatWidth, floatTop + floatHeight);
            isFrist = false;
        }

        // Pushing the rectangles into the drawables is what actually places the image and frame on
        // the canvas.
        mDrawable.setBounds(mDrawableDst);
        mFloatDrawable.setBounds(mDrawableFloat);
        invalidateImage();
    }

    /**
     * 检查位置、大小
     */
    protected void checkBounds() {
        // 记录原来矩形的位置
        int newLeft = mDrawableDst.left;
        int newTop = mDrawableDst.top;

        boolean isChange = false;
        // Only coarse limits are applied: the left and top edges are kept between minus the
        // image's size and the view's size, so at least the image's edge stays reachable. Example:
        // a 500 px wide image at left -700 is moved to -500.
        if (mDrawableDst.left < -mDrawableDst.width()) {
            newLeft = -mDrawableDst.width();
            isChange = true;
        }

        if (mDrawableDst.top < -mDrawableDst.height()) {
            newTop = -mDrawableDst.height();
            isChange = true;
        }

        if (mDrawableDst.left > getWidth()) {
            newLeft = getWidth();
            isChange = true;
        }

        if (mDrawableDst.top > getHeight()) {
            newTop = getHeight();
            isChange = true;
        }
        // 设置图片本身的位置，这个位置一定和手势缩放与移动无关，都是对应原来的图片来移动、缩放，移动、缩放的区域坐标都从这里得到
        mDrawableDst.offsetTo(newLeft, newTop);
        if (isChange) {
            invalidateImage();
        }
    }

    /** 裁剪 + 压缩 */
    public Bitmap getCropImage() {
        // The whole view is rendered offscreen at the image's current bounds mDrawableDst, so
        // frame coordinates can be used directly as bitmap coordinates; RGB_565 keeps no alpha
        // channel.
        Bitmap bitmapCanvas = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmapCanvas);
        mDrawable.draw(canvas);
        Matrix matrix = new Matrix();
        float scale;
        float ratio = mDrawableDst.width() * 1f / mDrawableDst.height();
        // 宽高比大于9:16时按宽度算(最大720)，否则按高度算(最大1280)
        if (ratio > 0.5625f) {
            // 按照宽度缩放
            scale = Math.min(720f, mDrawable.getIntrinsicWidth()) / mDrawableDst.width();
        } else {
            float desMaxHeight = Math.min(1280f, mDrawable.getIntrinsicHeight());
            scale = desMaxHeight / mDrawableDst.height();
        }

        // Only enlargement is applied; a scale of 1 or below leaves the cut at screen size.
        if (scale > 1f) {
            matrix.postScale(scale, scale);
        } else {
            matrix.postScale(1, 1);
        }
        LogCat.L.e(scale);
        // The cut starts at the larger of the frame's and image's left and top edges and takes the
        // smaller of their widths and heights.
        Bitmap bitmapCrop = Bitmap.createBitmap(bitmapCanvas, Math.max(mDrawableFloat.left, mDrawableDst.left),
                Math.max(mDrawableFloat.top, mDrawableDst.top), Math.min(mDrawableFloat.width(), mDrawableDst.width()),
                Math.min(mDrawableFloat.height(), mDrawableDst.height()), matrix, true);
        bitmapCanvas.recycle();

        return BitmapUtils.compressImage(bitmapCrop);
    }

    public int dipTopx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 101 dp at density 1.5 is
        // 151.5, which gives 152.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Number of downs in the current double-tap attempt, from 0 to 2; it is reset after every
     * second down.
     */
    private int count = 0;
}
