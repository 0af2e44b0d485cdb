/*
 * Looks up the check fragment's record image and hint text in the inflated layout, stores them on
 * the fragment, and sends taps on the start-scan button to its startScanButton method through a
 * debouncing listener. The constructor does all of the binding at once. unbind reverses it and may
 * run only once per instance.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

public class FaroshDeviceCheckFragment_ViewBinding implements Unbinder {
  private FaroshDeviceCheckFragment target;

  private View startScanButtonView;

  @UiThread
  public FaroshDeviceCheckFragment_ViewBinding(final FaroshDeviceCheckFragment target, View source) {
    this.target = target;

    // Throws IllegalStateException if the id is missing from source or the view is not an
    // ImageView or TextView, so the layout and the field types must agree.
    target.recordImage = Utils.findRequiredViewAsType(source, R.id.recordImage, "field 'recordImage'", ImageView.class);
    target.checkHintText = Utils.findRequiredViewAsType(source, R.id.checkHintText, "field 'checkHintText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.startScanButton, "method 'startScanButton'");
    startScanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.startScanButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshDeviceCheckFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordImage = null;
    target.checkHintText = null;

    startScanButtonView.setOnClickListener(null);
    startScanButtonView = null;
  }
}
