/*
 * setProgress clamps and stores the value and asks for a redraw. onDraw works out the ring's size
 * from the view's current width and height on every pass.
 */
package com.ellania.toy.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that shows a percentage (0 to 100): a grey circle, an orange arc from the top for the
 * progress, and the percentage in the middle.
 */
public class RoundProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped, so 130 draws as 100 and -5 as 0. invalidate schedules onDraw.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 120 x 100 view gives a ring 100 / 12 ≈ 8.3 px wide and a radius of 50 - 4.2 ≈
        // 45.8, so the stroke's outer edge just touches the shorter sides.
        float ringWidth = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - ringWidth / 2;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        // One Paint is reset for each of the three passes, so every pass sets its own style and
        // colour.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(Color.parseColor("#EEEEEE"));
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.parseColor("#FF9C00"));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // -90 degrees is twelve o'clock and the sweep runs clockwise; for example, progress 25
        // gives 90 degrees, a quarter turn.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative, so subtracting half of descent + ascent moves the baseline down and
        // centres the digits vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
