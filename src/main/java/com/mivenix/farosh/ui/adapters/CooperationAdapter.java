/*
 * A load-more list of cooperators in which each data row gets a `CooperationHolder` built with the
 * shared click listener and the current `manage` flag. Any other layout gets a footer holder.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.CooperationHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.FootViewHolder;

/**
 * Load-more list of cooperators; manage decides whether rows offer the role sheet.
 */
public final class CooperationAdapter extends FaroshLoadMoreAdapter {
    private final CooperationHolder.OnItemClickListener listener;
    /**
     * Starts true; the value is handed to each holder when it is created, so holders that already
     * exist keep the value they were given.
     */
    private boolean manage = true;

    public CooperationAdapter(CooperationHolder.OnItemClickListener listener) {
        super();
        this.listener = listener;
    }

    public boolean isManage() {
        return manage;
    }

    public void setManage(boolean manage) {
        this.manage = manage;
    }

    @Override
    protected int layout() {
        return R.layout.cooperation_item_view;
    }

    @Override
    @NonNull
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        // Only the cooperation row layout gets a `CooperationHolder`; every other layout is
        // treated as the footer.
        switch (layout) {
            case R.layout.cooperation_item_view:
                return new CooperationHolder(view, listener, manage);
            default:
                return new FootViewHolder(view);
        }
    }
}
