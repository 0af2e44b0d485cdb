/*
 * ButterKnife view binding for DeviceBindPromptFragment. The constructor finds the next view in
 * the inflated layout and routes its clicks to target.nextStep(). unbind() detaches that listener
 * and drops both references.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class DeviceBindPromptFragment_ViewBinding implements Unbinder {
  private DeviceBindPromptFragment target;

  private View view2131296768;

  @UiThread
  public DeviceBindPromptFragment_ViewBinding(final DeviceBindPromptFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if R.id.next is absent from the layout. The description string names
    // the binding in that error.
    view = Utils.findRequiredView(source, R.id.next, "method 'nextStep'");
    view2131296768 = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so nextStep is not run twice
    // for a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextStep();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Calling unbind a second time throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296768.setOnClickListener(null);
    view2131296768 = null;
  }
}
