/*
 * Binds the views of an OtgUnActiveFragment layout into the fragment's fields and connects three
 * clickable views to the fragment's check, goImport and getActiveCode methods. The constructor
 * does all lookups at once and fails as soon as a required view is missing or has the wrong type.
 * unbind undoes every field assignment and listener, and it may run only once per binding.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class OtgUnActiveFragment_ViewBinding implements Unbinder {
    /**
     * The fragment that receives the bindings; unbind sets it to null, and that null is how a
     * second unbind call is detected.
     */
    private OtgUnActiveFragment target;

    /**
     * These three fields keep the clickable views so that unbind can remove their listeners after
     * the fragment's own fields are cleared.
     */
    private View view7f09008b;
    private View view7f09004a;
    private View view7f090132;

    @UiThread
    public OtgUnActiveFragment_ViewBinding(final OtgUnActiveFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent from source or the view is not of the
        // given class, and the quoted text names the field in that error.
        target.activeEditText = Utils.findRequiredViewAsType(source, R.id.activeEditText, "field 'activeEditText'", AppCompatEditText.class);
        target.activeLayout = Utils.findRequiredViewAsType(source, R.id.activeLayout, "field 'activeLayout'", LinearLayout.class);
        target.activeSuccessLayout = Utils.findRequiredViewAsType(source, R.id.activeSuccessLayout, "field 'activeSuccessLayout'", LinearLayout.class);
        // checkButton is both a field and a click target, so it is looked up once as a plain View
        // and then cast for the field.
        view = Utils.findRequiredView(source, R.id.checkButton, "field 'checkButton' and method 'check'");
        target.checkButton = Utils.castView(view, R.id.checkButton, "field 'checkButton'", Button.class);
        view7f09008b = view;
        // DebouncingOnClickListener drops clicks that arrive while an earlier click is still being
        // debounced, so rapid taps call check only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.check();
            }
        });
        view = Utils.findRequiredView(source, R.id.activeButton, "field 'activeButton' and method 'goImport'");
        target.activeButton = Utils.castView(view, R.id.activeButton, "field 'activeButton'", Button.class);
        view7f09004a = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.goImport();
            }
        });
        target.hintText = Utils.findRequiredViewAsType(source, R.id.hintText, "field 'hintText'", TextView.class);
        // getActiveCodeText only gets a click handler and no fragment field, so unbind clears only
        // its listener.
        view = Utils.findRequiredView(source, R.id.getActiveCodeText, "method 'getActiveCode'");
        view7f090132 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.getActiveCode();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        OtgUnActiveFragment target = this.target;
        // A second unbind call throws here, because the first one already set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.activeEditText = null;
        target.activeLayout = null;
        target.activeSuccessLayout = null;
        target.checkButton = null;
        target.activeButton = null;
        target.hintText = null;

        // Removing the listeners drops the anonymous classes that capture target, so the views no
        // longer keep the fragment reachable.
        view7f09008b.setOnClickListener(null);
        view7f09008b = null;
        view7f09004a.setOnClickListener(null);
        view7f09004a = null;
        view7f090132.setOnClickListener(null);
        view7f090132 = null;
    }
}
