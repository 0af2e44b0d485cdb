/*
 * Animates ripple circles. start() runs createCircle at once, and it reposts itself every speed
 * ms, adding a birth time to circles each time. onDraw turns each circle's age into a growing
 * radius and a fading alpha, drops circles older than duration, and keeps requesting frames while
 * any remain. stop() only ends creation, so circles already drawn finish; detaching from the
 * window stops as well.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Circles that grow from the centre and fade out, a new one every "speed" ms, each living
 * "duration" ms; between start() and stop().
 */
public class WaveView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Birth times in ms, oldest first; onDraw removes an entry once its age reaches duration.
     */
    private final List<Long> circles = new ArrayList<>();
    private long duration = 2000;
    private int speed = 500;
    private Interpolator interpolator = new LinearInterpolator();
    private float initialRadius;
    private boolean running;
    private long lastCreateTime;

    private final Runnable createCircle = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting is what ends the loop once running is false.
            if (!running) return;
            newCircle();
            postDelayed(this, speed);
        }
    };

    public WaveView(@NonNull Context context) {
        this(context, null);
    }

    public WaveView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.paint.setStyle(Paint.Style.STROKE);
    }

    /**
     * How long one circle lives, in ms.
     */
    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * The time between two new circles, in ms.
     */
    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setStyle(Paint.Style style) {
        this.paint.setStyle(style);
    }

    public void setColor(@ColorInt int color) {
        this.paint.setColor(color);
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator == null ? new LinearInterpolator() : interpolator;
    }

    public void setInitialRadius(float radius) {
        this.initialRadius = radius;
    }

    public void start() {
        // A second start() while running would begin a second repost chain, so it returns early.
        if (this.running) return;
        this.running = true;
        this.createCircle.run();
    }

    /**
     * No new circles; the ones shown grow out.
     */
    public void stop() {
        this.running = false;
        removeCallbacks(this.createCircle);
    }

    public boolean isRunning() {
        return this.running;
    }

    private void newCircle() {
        final long now = System.currentTimeMillis();
        // Skips a circle when the last one is younger than speed ms; with the default 500, a
        // stop() then start() within 500 ms adds no extra ring.
        if (now - this.lastCreateTime < this.speed) return;
        this.circles.add(now);
        this.lastCreateTime = now;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Circles grow to half the smaller side. With duration 2000 and a linear interpolator, a
        // circle 500 ms old has fraction 0.25, so it is drawn a quarter of the way from
        // initialRadius to that edge, at 75% of the paint's alpha.
        final float maxRadius = Math.min(getWidth(), getHeight()) / 2f;
        // The paint's own alpha, set through setColor, is the starting opacity. It is restored
        // after the loop so every frame scales from the same base.
        final int baseAlpha = this.paint.getAlpha();
        final long now = System.currentTimeMillis();
        final Iterator<Long> iterator = this.circles.iterator();
        while (iterator.hasNext()) {
            final long born = iterator.next();
            final float fraction = (now - born) / (float) this.duration;
            if (fraction >= 1f) {
                iterator.remove();
                continue;
            }
            final float value = this.interpolator.getInterpolation(fraction);
            this.paint.setAlpha((int) (baseAlpha * (1f - value)));
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f,
                    this.initialRadius + (maxRadius - this.initialRadius) * value, this.paint);
        }
        this.paint.setAlpha(baseAlpha);
        if (!this.circles.isEmpty()) {
            // Redraws about every 16 ms only while circles remain; newCircle's invalidate restarts
            // drawing after the list has emptied.
            postInvalidateDelayed(16);
        }
    }
}
