/*
 * An image button with the three standard view constructors, so it can be created in code or
 * inflated from XML with an optional default style. It adds no behavior of its own.
 */
package com.mivenix.farosh.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

/**
 * A button that shows an icon (android:src).
 */
public class IconButton extends AppCompatImageButton {
    public IconButton(@NonNull Context context) {
        super(context);
    }

    public IconButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public IconButton(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
