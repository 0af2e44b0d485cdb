/*
 * Shows device rows in a plain FalconAdapter list with no load-more row: every row is inflated
 * from farosh_devices_item_view and bound by a FaroshDevicesViewHolder built with the
 * constructor's context and delegate.
 */
package com.mivenix.farosh.ui.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.EmptyViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshDevicesViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;

public final class FaroshDevicesAdapter extends FalconAdapter{
    /**
     * Delegate and context are set once in the constructor and handed to every holder as it is
     * created.
     */
    private final Delegate delegate;
    @NonNull
    private final Context context;

    @Override
    protected int layout() {
        return R.layout.farosh_devices_item_view;
    }

    @NonNull
    @Override
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        switch (layout) {
            case R.layout.farosh_devices_item_view:
                return new FaroshDevicesViewHolder(context, view, delegate);

        }
        return new EmptyViewHolder(view);
    }

    public FaroshDevicesAdapter(@NonNull Context context, @NonNull Delegate delegate) {
        this.delegate = delegate;
        this.context = context;
    }



    public interface Delegate extends FaroshDevicesViewHolder.Delegate {

    }

}
