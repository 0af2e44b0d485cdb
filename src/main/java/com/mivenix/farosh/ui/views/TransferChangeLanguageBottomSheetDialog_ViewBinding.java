/*
 * Connects the sheet's confirm and cancel views to its confirm and cancelDialog methods, and
 * disconnects them in unbind. The constructor finds each view under the given root and fails if it
 * is missing. It keeps each view in a field so unbind can clear its listener. Each call is wrapped
 * in a debouncing listener so rapid repeated taps are collapsed. unbind may run only once; it
 * throws on a second call.
 */
package com.mivenix.farosh.ui.views;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class TransferChangeLanguageBottomSheetDialog_ViewBinding implements Unbinder {
    private TransferChangeLanguageBottomSheetDialog target;

    private View view7f080193;
    private View view7f0800af;

    @UiThread
    public TransferChangeLanguageBottomSheetDialog_ViewBinding(TransferChangeLanguageBottomSheetDialog target) {
        // Uses the window's decor view as the root, so the content view must already be set when
        // this constructor runs.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TransferChangeLanguageBottomSheetDialog_ViewBinding(final TransferChangeLanguageBottomSheetDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.confirmText, "method 'confirm'");
        view7f080193 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancelText, "method 'cancelDialog'");
        view7f0800af = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancelDialog();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // A cleared target marks the bindings as gone; this guard turns a second unbind into an
        // error instead of a null dereference.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        view7f080193.setOnClickListener(null);
        view7f080193 = null;
        view7f0800af.setOnClickListener(null);
        view7f0800af = null;
    }
}
