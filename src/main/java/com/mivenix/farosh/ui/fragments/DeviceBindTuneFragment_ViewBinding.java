/*
 * Stores the tune screen's signal image and hint text in the fragment's fields, each looked up as
 * a required view of the stated type. unbind sets both back to null, so the fragment no longer
 * holds the views.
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

/**
 * Binds the tune step's signal animation and hint.
 */
public class DeviceBindTuneFragment_ViewBinding implements Unbinder {
  private DeviceBindTuneFragment target;

  @UiThread
  public DeviceBindTuneFragment_ViewBinding(DeviceBindTuneFragment target, View source) {
    this.target = target;

    target.signalImageView = Utils.findRequiredViewAsType(source, R.id.signal, "field 'signalImageView'", ImageView.class);
    target.tvHint = Utils.findRequiredViewAsType(source, R.id.tv_hint, "field 'tvHint'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceBindTuneFragment target = this.target;
    // Calling unbind again throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signalImageView = null;
    target.tvHint = null;
  }
}
