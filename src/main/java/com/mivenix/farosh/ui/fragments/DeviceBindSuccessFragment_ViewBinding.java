/*
 * Connects the bind flow's success screen to its fragment. The hint text view and the back button
 * go into the fragment's fields, and a debounced click on the button calls back. unbind clears
 * those fields and detaches the listener, and it may run only once.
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

/**
 * Binds the success step's hint and its back button.
 */
public class DeviceBindSuccessFragment_ViewBinding implements Unbinder {
  private DeviceBindSuccessFragment target;

  private View backButtonView;

  @UiThread
  public DeviceBindSuccessFragment_ViewBinding(final DeviceBindSuccessFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType finds and casts in one step and throws if the id is missing or the
    // type differs. The hint needs no listener, so only its field is kept.
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
    view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'back'");
    target.backButton = Utils.castView(view, R.id.backButton, "field 'backButton'", Button.class);
    backButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceBindSuccessFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvHint = null;
    target.backButton = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
