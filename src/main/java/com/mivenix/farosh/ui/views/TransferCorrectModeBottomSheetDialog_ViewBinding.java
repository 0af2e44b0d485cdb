/*
 * Binds the sheet's fields to their views and routes three click targets to aiCorrect,
 * manualCorrect and cancel; unbind reverses all of it. The manual-mode layout is looked up once
 * and serves both as a field and as a click target. Each lookup fails if the view is missing or
 * has the wrong type. Click handlers are wrapped in a debouncing listener, and every view that
 * gets a listener is kept in a field so unbind can clear it.
 */
package com.mivenix.farosh.ui.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class TransferCorrectModeBottomSheetDialog_ViewBinding implements Unbinder {
    private TransferCorrectModeBottomSheetDialog target;

    private View view7f080061;
    private View view7f08036c;
    private View view7f0800af;

    @UiThread
    public TransferCorrectModeBottomSheetDialog_ViewBinding(TransferCorrectModeBottomSheetDialog target) {
        // Takes the window's decor view as the root, so the dialog's content must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TransferCorrectModeBottomSheetDialog_ViewBinding(final TransferCorrectModeBottomSheetDialog target, View source) {
        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.manualCorrectLayout, "field 'manualCorrectLayout' and method 'manualCorrect'");
        // castView checks the found view is a LinearLayout before assigning it to the dialog's
        // field.
        target.manualCorrectLayout = Utils.castView(view, R.id.manualCorrectLayout, "field 'manualCorrectLayout'", LinearLayout.class);
        view7f08036c = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.manualCorrect();
            }
        });
        // These views are only read as fields and get no click handlers.
        target.manualText = Utils.findRequiredViewAsType(source, R.id.manualText, "field 'manualText'", TextView.class);
        target.betaText = Utils.findRequiredViewAsType(source, R.id.betaText, "field 'betaText'", TextView.class);
        target.manualImage = Utils.findRequiredViewAsType(source, R.id.manualImage, "field 'manualImage'", ImageView.class);
        target.freeImage = Utils.findRequiredViewAsType(source, R.id.freeImage, "field 'freeImage'", ImageView.class);
        target.manualCorrectHintText = Utils.findRequiredViewAsType(source, R.id.manualCorrectHintText, "field 'manualCorrectHintText'", TextView.class);
        target.aiCorrectTimeText = Utils.findRequiredViewAsType(source, R.id.aiCorrectTimeText, "field 'aiCorrectTimeText'", TextView.class);
        // The AI-mode layout and the cancel view only trigger methods, so no dialog field receives
        // them.
        view = Utils.findRequiredView(source, R.id.AICorrectLayout, "method 'aiCorrect'");
        view7f080061 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.aiCorrect();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancelText, "method 'cancel'");
        view7f0800af = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the target into a local first, so the field can be cleared straight away while
        // the dialog's fields are still nulled below.
        TransferCorrectModeBottomSheetDialog target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Drops every bound view reference, so calls like setAiCorrectTimeText see null
        // afterwards.
        target.manualCorrectLayout = null;
        target.manualText = null;
        target.betaText = null;
        target.manualImage = null;
        target.freeImage = null;
        target.manualCorrectHintText = null;
        target.aiCorrectTimeText = null;

        // Clears the click listeners so the views no longer reach back into the dialog.
        view7f08036c.setOnClickListener(null);
        view7f08036c = null;
        view7f080061.setOnClickListener(null);
        view7f080061 = null;
        view7f0800af.setOnClickListener(null);
        view7f0800af = null;
    }
}
