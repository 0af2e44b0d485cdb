/*
 * Wraps small view chores: short toasts, visibility toggles and dp-to-pixel conversion for the
 * current display.
 */
package com.mivenix.farosh.libs.utils;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ViewUtils {
    private ViewUtils() {
    }

    public static void showToast(final @NonNull Context context, final @Nullable String message) {
        // Toast.makeText needs a thread with a Looper, so call this from the main thread.
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * GONE when gone is true, VISIBLE otherwise.
     */
    public static void setGone(final @NonNull View view, final boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    /**
     * INVISIBLE (keeping its space) when hidden is true, VISIBLE otherwise.
     */
    public static void setInvisible(final @NonNull View view, final boolean hidden) {
        view.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
    }

    public static int dp2px(final @NonNull Context context, final float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.75
        // gives 27.5 + 0.5 = 28 px. A negative result is truncated toward zero after the shift.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
