/*
 * Watches the activity's decor view on every global layout and compares the window's visible
 * height with the last height it accepted. The first layout only records a baseline. After that, a
 * drop or rise of more than MIN_KEYBOARD_HEIGHT is reported and becomes the new baseline.
 */
package com.mivenix.farosh.ui.helper;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.NonNull;

/**
 * Tells when the soft keyboard opens or closes in an activity, judged from the height of the
 * visible part of its window: a shrink of more than 200 px is a keyboard showing, a grow of more
 * than 200 px is it hiding. The height passed on is the change.
 */
public class SoftKeyBoardListener {
    private static final int MIN_KEYBOARD_HEIGHT = 200;

    public interface OnSoftKeyBoardChangeListener {
        void keyBoardShow(int height);

        void keyBoardHide(int height);
    }

    private final View rootView;
    private int rootViewVisibleHeight;
    private OnSoftKeyBoardChangeListener listener;

    private SoftKeyBoardListener(final @NonNull Activity activity) {
        this.rootView = activity.getWindow().getDecorView();
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                final Rect r = new Rect();
                rootView.getWindowVisibleDisplayFrame(r);
                final int visibleHeight = r.height();
                // Zero means no baseline yet, so the first measured height is stored and nothing
                // is reported.
                if (rootViewVisibleHeight == 0) {
                    rootViewVisibleHeight = visibleHeight;
                    return;
                }
                if (rootViewVisibleHeight == visibleHeight) {
                    return;
                }
                // Example: with a baseline of 1800 and a visible height of 1000, this reports
                // keyBoardShow(800) and makes 1000 the baseline; going back to 1800 reports
                // keyBoardHide(800). A change of 150 reports nothing and leaves the baseline as it
                // was.
                if (rootViewVisibleHeight - visibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (listener != null) listener.keyBoardShow(rootViewVisibleHeight - visibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                } else if (visibleHeight - rootViewVisibleHeight > MIN_KEYBOARD_HEIGHT) {
                    if (listener != null) listener.keyBoardHide(visibleHeight - rootViewVisibleHeight);
                    rootViewVisibleHeight = visibleHeight;
                }
            }
        });
    }

    /**
     * No instance is returned; the object stays alive through the layout listener it registered on
     * the decor view.
     */
    public static void setListener(final @NonNull Activity activity, final OnSoftKeyBoardChangeListener listener) {
        final SoftKeyBoardListener softKeyBoardListener = new SoftKeyBoardListener(activity);
        softKeyBoardListener.listener = listener;
    }
}
