/*
 * Used for rows whose content is fixed in the layout: bindData ignores any argument, null
 * included, and clicks reach the base class's empty handlers.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A row that shows its layout as it is and binds no data.
 */
public class FootViewHolder extends FaroshViewHolder {

    public FootViewHolder(final @NonNull View view) {
        super(view);
    }

    @Override
    public void bindData(final @Nullable Object data) {
    }
}
