/*
 * Supplies device-cache rows to `FalconAdapter`. The row layout gets a
 * `FaroshDeviceCacheViewHolder` built with the context and delegate, and any other layout gets an
 * `EmptyViewHolder`.
 */
package com.mivenix.farosh.ui.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.DeviceCacheViewHolder;
import com.mivenix.farosh.ui.viewholders.EmptyViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshDeviceCacheViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;

/**
 * Rows of the recordings kept on a device (DeviceCache), one FaroshDeviceCacheViewHolder each.
 */
public final class DeviceCacheAdapter extends FalconAdapter {
    private final Delegate delegate;
    @NonNull
    private final Context context;

    /**
     * Adds nothing to the holder's `Delegate`; it exists so callers can implement one type that is
     * handed straight to each row holder.
     */
    public interface Delegate extends DeviceCacheViewHolder.Delegate {

    }

    public DeviceCacheAdapter(@NonNull Context context, @NonNull Delegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Used by the pen screens; the rows are the same as with the two-argument form.
     */
    public DeviceCacheAdapter(@NonNull Context context, @NonNull Delegate delegate, boolean fromPen) {
        this(context, delegate);
    }

    @Override
    protected int layout() {
        return R.layout.device_cache_item_view;
    }

    @NonNull
    @Override
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        // Any layout other than the cache row becomes an empty holder.
        if (layout == R.layout.device_cache_item_view) {
            return new FaroshDeviceCacheViewHolder(context, view, delegate);
        }
        return new EmptyViewHolder(view);
    }
}
