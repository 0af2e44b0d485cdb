/*
 * Binds the scan-fail fragment's two notice text views and sends rescan-button taps to
 * reScanButton through a debouncing listener. unbind clears them once, and a second unbind throws
 * because target is already null.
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

public class FaroshDeviceScanFailFragment_ViewBinding implements Unbinder {
  private FaroshDeviceScanFailFragment target;

  private View reScanButtonView;

  @UiThread
  public FaroshDeviceScanFailFragment_ViewBinding(final FaroshDeviceScanFailFragment target,
                                                  View source) {
    this.target = target;

    // A missing id or a view that is not a TextView throws IllegalStateException naming the field.
    target.notFindDeviceHintText = Utils.findRequiredViewAsType(source, R.id.notFindDeviceHintText, "field 'notFindDeviceHintText'", TextView.class);
    target.notFindDeviceNoticeText = Utils.findRequiredViewAsType(source, R.id.notFindDeviceNoticeText, "field 'notFindDeviceNoticeText'", TextView.class);
    View view = Utils.findRequiredView(source, R.id.reScanButton, "method 'reScanButton'");
    reScanButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reScanButton();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshDeviceScanFailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Target is nulled first, so any later unbind fails fast before touching views.
    this.target = null;

    target.notFindDeviceHintText = null;
    target.notFindDeviceNoticeText = null;

    // The listener is cleared so taps after unbind no longer reach the fragment.
    reScanButtonView.setOnClickListener(null);
    reScanButtonView = null;
  }
}
