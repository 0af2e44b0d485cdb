/*
 * Adds no behavior to TabLayout. Its three constructors pass their arguments straight to the
 * matching TabLayout constructors, so it can stand in anywhere a TabLayout is used.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.google.android.material.tabs.TabLayout;

public final class SortTabLayout extends TabLayout {

    public SortTabLayout(@NonNull Context context) {
        super(context);
    }

    public SortTabLayout(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
    }

    public SortTabLayout(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
