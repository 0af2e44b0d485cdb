/*
 * Lists supported-device rows using the load-more base adapter: each data row is inflated from
 * device_support_item and bound through a DevicesSupportHolder that reports to the delegate, while
 * the trailing load-more row falls through to a FootViewHolder.
 */
package com.mivenix.farosh.ui.adapters;

import android.view.View;

import androidx.annotation.NonNull;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.viewholders.DevicesSupportHolder;
import com.mivenix.farosh.ui.viewholders.FaroshViewHolder;
import com.mivenix.farosh.ui.viewholders.FootViewHolder;

public class DevicesSupportAdapter extends FaroshLoadMoreAdapter {
    private final Delegate delegate;

    public interface Delegate extends DevicesSupportHolder.Delegate{

    }
    public DevicesSupportAdapter(@NonNull DevicesSupportAdapter.Delegate delegate) {
        this.delegate = delegate;
    }
    @Override
    protected int layout() {
        return R.layout.device_support_item;
    }

    @NonNull
    @Override
    protected FaroshViewHolder viewHolder(int layout, @NonNull View view) {
        switch (layout) {
            case R.layout.device_support_item:
                return new DevicesSupportHolder(view, delegate);

        }
        // Any layout other than device_support_item ends here and gets a FootViewHolder; in
        // practice that is the load_more_footer row the base adds while hasMore is true.
        return new FootViewHolder(view);
    }
}
