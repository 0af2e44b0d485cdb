/*
 * Forwards every scroll change to an optional listener with the new and old vertical offsets;
 * horizontal offsets are ignored.
 */
package com.mivenix.farosh.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

/**
 * A ScrollView that tells a listener where it has scrolled to, and whether upwards.
 */
public class MyScrollView extends ScrollView {
    public interface OnMyScrollListener {
        void onScroll(int y, int oldy, boolean isUp);
    }

    /**
     * While null, scroll changes are not reported.
     */
    @Nullable private OnMyScrollListener listener;

    public MyScrollView(final Context context) {
        super(context);
    }

    public MyScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnMyScrollListener(@Nullable final OnMyScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(final int l, final int t, final int oldl, final int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null) {
            // isUp is true when the offset shrinks, as the view moves back toward its top: 300 to
            // 240 reports true, and an unchanged offset reports false.
            listener.onScroll(t, oldt, t < oldt);
        }
    }
}
