/*
 * Supplies pairs of animation resource ids and applies a pair through overridePendingTransition.
 * In each pair, first is the entering screen and second is the leaving one.
 */
package com.mivenix.farosh.libs.utils;

import android.app.Activity;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mivenix.farosh.R;

/**
 * Enter / exit animation pairs for activity changes.
 */
public final class TransitionUtils {
    private TransitionUtils() {
    }

    /**
     * The new screen slides in from the right while the old one slides out to the left.
     */
    public static @NonNull Pair<Integer, Integer> slideInFromRight() {
        return Pair.create(R.anim.slide_in_right, R.anim.fade_out_slide_out_left);
    }

    /**
     * The screen below slides back in from the left while the current one slides out to the
     * right.
     */
    public static @NonNull Pair<Integer, Integer> slideInFromLeft() {
        return Pair.create(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Plays the pair for the activity change that was just started or finished.
     */
    public static void transition(final @NonNull Activity activity, final @Nullable Pair<Integer, Integer> transition) {
        // With no pair the system's default animation plays.
        if (transition == null) return;
        // overridePendingTransition applies only to a change already requested. Calling this
        // before startActivity or finish leaves that change with the default animation.
        activity.overridePendingTransition(transition.first, transition.second);
    }
}
