/*
 * Connects the connect-success screen's back button to its fragment: the button is stored in
 * backButton, and a debounced click calls back. The view is kept here so unbind can remove the
 * listener later.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Binds the connect success fragment's back button and its click; unbind reverses each assignment.
 */
public class FaroshDeviceConnectSuccessFragment_ViewBinding implements Unbinder {
  private FaroshDeviceConnectSuccessFragment target;

  private View backButtonView;

  @UiThread
  public FaroshDeviceConnectSuccessFragment_ViewBinding(final FaroshDeviceConnectSuccessFragment target,
                                                        View source) {
    this.target = target;

    // Throws with the quoted description when the layout has no backButton id; castView throws if
    // the view is not a Button.
    View view = Utils.findRequiredView(source, R.id.backButton, "field 'backButton' and method 'back'");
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
    FaroshDeviceConnectSuccessFragment target = this.target;
    // unbind may run only once; after target is cleared, a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backButton = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;
  }
}
