/*
 * Looks up the waiting fragment's label, device name text and device image in a view hierarchy,
 * failing if one is missing or of the wrong type, and clears those fields on unbind.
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

public class FaroshDeviceWaitingFragment_ViewBinding implements Unbinder {
  private FaroshDeviceWaitingFragment target;

  @UiThread
  public FaroshDeviceWaitingFragment_ViewBinding(FaroshDeviceWaitingFragment target, View source) {
    this.target = target;

    target.waitingText = Utils.findRequiredViewAsType(source, R.id.waitingText, "field 'waitingText'", TextView.class);
    target.deviceText = Utils.findRequiredViewAsType(source, R.id.deviceText, "field 'deviceText'", TextView.class);
    target.deviceImage = Utils.findRequiredViewAsType(source, R.id.deviceImage, "field 'deviceImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaroshDeviceWaitingFragment target = this.target;
    // A second unbind throws because the first one cleared target. The fields are then nulled so
    // the fragment holds no stale views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waitingText = null;
    target.deviceText = null;
    target.deviceImage = null;
  }
}
