/*
 * A custom view that draws a full background ring, then a progress arc over it with the same
 * stroke width. The colour setters and setProgress redraw at once.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A ring that fills clockwise from the top with the progress (0 to 100).
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    /**
     * One paint serves both draws; onDraw sets its width and colour before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private @ColorInt int roundColor = Color.parseColor("#F0F0F0");
    private @ColorInt int roundProgressColor = Color.parseColor("#2F6FE4");
    private int progress;

    public RoundProgressBar(@NonNull Context context) {
        this(context, null);
    }

    public RoundProgressBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundProgressBar(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    public void setRoundColor(@ColorInt int color) {
        this.roundColor = color;
        invalidate();
    }

    public void setRoundProgressColor(@ColorInt int color) {
        this.roundProgressColor = color;
        invalidate();
    }

    /**
     * Kept within 0 to 100.
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped: -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    public int getProgress() {
        return this.progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sized from the smaller side so the ring stays round. For a 120x80 view, size is 80,
        // stroke is 80/12 ≈ 6.67 (never under 2) and radius is 40 − 3.33 ≈ 36.67, which keeps the
        // stroke's outer edge inside the view.
        final float size = Math.min(getWidth(), getHeight());
        final float stroke = Math.max(2f, size / 12f);
        final float radius = size / 2f - stroke / 2f;
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        this.paint.setStrokeWidth(stroke);

        this.paint.setColor(this.roundColor);
        canvas.drawCircle(cx, cy, radius, this.paint);

        this.paint.setColor(this.roundProgressColor);
        this.oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top, and sweeps 3.6 degrees per step; progress 25 gives a
        // 90-degree arc ending at the right.
        canvas.drawArc(this.oval, -90, 360f * this.progress / MAX, false, this.paint);
    }
}
