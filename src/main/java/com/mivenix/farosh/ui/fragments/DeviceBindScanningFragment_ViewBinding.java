/*
 * ButterKnife binding that assigns the fragment's waveView from the inflated layout and clears it
 * again on unbind().
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.views.WaveView;

public class DeviceBindScanningFragment_ViewBinding implements Unbinder {
  private DeviceBindScanningFragment target;

  @UiThread
  public DeviceBindScanningFragment_ViewBinding(DeviceBindScanningFragment target, View source) {
    this.target = target;

    // Throws if wave_view is missing or is not a WaveView, so the fragment never sees a null or
    // wrongly typed field after binding.
    target.waveView = Utils.findRequiredViewAsType(source, R.id.wave_view, "field 'waveView'", WaveView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read into a local so the field can be nulled before clearing the view. A
    // repeated unbind throws.
    DeviceBindScanningFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.waveView = null;
  }
}
