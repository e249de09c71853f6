/*
 * Draws a stroked rectangle exactly on its bounds, so moving or resizing the frame means changing
 * those bounds. Alpha and colour filter are passed straight to the one Paint used for drawing.
 */
package com.ellania.toy.customview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * The crop frame of CropImageView: a white border drawn along its bounds.
 */
public class FloatDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatDrawable() {
        paint.setStyle(Paint.Style.STROKE);
        // The stroke is centred on the bounds, so about half of its 3 pixels falls outside the
        // rectangle.
        paint.setStrokeWidth(3);
        paint.setColor(Color.WHITE);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // Only the outline is drawn; whatever lies inside the bounds shows through.
        canvas.drawRect(r.left, r.top, r.right, r.bottom, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the inside is left undrawn and the alpha can be changed.
        return PixelFormat.TRANSLUCENT;
    }
}
