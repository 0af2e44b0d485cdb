/*
 * Supplies Wi-Fi scan rows. layout() names the single row layout, and viewHolder turns an inflated
 * view into a ScanWifiViewHolder wired to the caller's delegate.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.EmptyViewHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.ScanWifiViewHolder;

public final class ScanWifiAdapter extends FalconAdapter {
    /**
     * Adds nothing to the holder's callbacks; it gives callers an adapter-level type to implement.
     */
    public interface Delegate extends ScanWifiViewHolder.Delegate {
    }

    private final Delegate delegate;

    public ScanWifiAdapter(@NonNull Delegate delegate) {
        super();
        this.delegate = delegate;
    }

    @Override
    protected int layout() {
        return R.layout.scan_wifi_item_view;
    }

    @Override
    @NonNull
    protected FaroshViewHolder viewHolder(@LayoutRes int layout, @NonNull View view) {
        // Any layout other than the scan row gets an EmptyViewHolder instead of failing.
        switch (layout) {
            case R.layout.scan_wifi_item_view:
                return new ScanWifiViewHolder(view, delegate);
            default:
                return new EmptyViewHolder(view);
        }
    }

}
