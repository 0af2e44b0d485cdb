/*
 * Connects DeviceBindFailFragment to its layout. It finds the two text views and the reset button,
 * stores them in the fragment, and routes button clicks to the fragment's reset method. unbind
 * clears those fields and detaches the click listener, and may run only once.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class DeviceBindFailFragment_ViewBinding implements Unbinder {
    private DeviceBindFailFragment target;

    private View resetView;

    @UiThread
    public DeviceBindFailFragment_ViewBinding(DeviceBindFailFragment target, View source) {
        this.target = target;

        target.tvFail = Utils.findRequiredViewAsType(source, R.id.tv_fail, "field 'tvFail'", TextView.class);
        target.tvFailHint = Utils.findRequiredViewAsType(source, R.id.tv_fail_hint, "field 'tvFailHint'", TextView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.reset, "field 'reset' and method 'reset'");
        target.reset = Utils.castView(view, R.id.reset, "field 'reset'", Button.class);
        // Kept so unbind can remove the listener after the fragment's reset field is cleared.
        resetView = view;
        // The debouncing listener drops rapid repeat clicks, so one tap triggers reset once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.reset();
            }
        });

    }

    @CallSuper
    @Override
    public void unbind() {
        DeviceBindFailFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tvFail = null;
        target.tvFailHint = null;
        target.reset = null;

        resetView.setOnClickListener(null);
        resetView = null;

    }
}
