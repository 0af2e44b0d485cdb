/*
 * Connects ActiveStepFragment to its layout. The constructor looks up four views in the inflated
 * source by id and stores them in the fragment's fields, and unbind clears them again. Binding
 * must come before setUpView uses those fields, and unbind may run only once.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class ActiveStepFragment_ViewBinding implements Unbinder {
    private ActiveStepFragment target;

    @UiThread
    public ActiveStepFragment_ViewBinding(ActiveStepFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type, naming the field
        // in the message.
        target.stepText = Utils.findRequiredViewAsType(source, R.id.stepText, "field 'stepText'", TextView.class);
        target.stepContentText = Utils.findRequiredViewAsType(source, R.id.stepContentText, "field 'stepContentText'", TextView.class);
        target.stepDetailText = Utils.findRequiredViewAsType(source, R.id.stepDetailText, "field 'stepDetailText'", TextView.class);
        target.activeStepImage = Utils.findRequiredViewAsType(source, R.id.activeStepImage, "field 'activeStepImage'", ImageView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        ActiveStepFragment target = this.target;
        // A second unbind finds target already null and throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stepText = null;
        target.stepContentText = null;
        target.stepDetailText = null;
        target.activeStepImage = null;
    }
}
