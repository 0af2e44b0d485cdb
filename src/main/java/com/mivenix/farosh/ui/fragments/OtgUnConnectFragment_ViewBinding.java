/*
 * Binds hint3Text into an OtgUnConnectFragment and routes clicks on activeWayText to activeWay.
 * unbind clears the field and the listener, and it throws if it is called a second time.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class OtgUnConnectFragment_ViewBinding implements Unbinder {
    private OtgUnConnectFragment target;

    /**
     * Keeps the activeWayText view so that unbind can detach its listener.
     */
    private View view7f090051;

    @UiThread
    public OtgUnConnectFragment_ViewBinding(final OtgUnConnectFragment target, View source) {
        this.target = target;

        View view;
        target.hint3Text = Utils.findRequiredViewAsType(source, R.id.hint3Text, "field 'hint3Text'", TextView.class);
        // The lookup throws if activeWayText is missing from source, and the quoted text names the
        // bound method in that error.
        view = Utils.findRequiredView(source, R.id.activeWayText, "method 'activeWay'");
        view7f090051 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.activeWay();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OtgUnConnectFragment target = this.target;
        // target is null only after an earlier unbind, so repeated calls fail here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.hint3Text = null;

        // Clearing the listener releases the anonymous class that holds the fragment.
        view7f090051.setOnClickListener(null);
        view7f090051 = null;
    }
}
