/*
 * Assigns a ScanWifiViewHolder's four views from its row when constructed and clears them in
 * unbind, which throws if called twice.
 */
package com.mivenix.farosh.ui.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Binds a Wi-Fi row's name, signal text, connected tick and signal icon.
 */
public class ScanWifiViewHolder_ViewBinding implements Unbinder {
  private ScanWifiViewHolder target;

  @UiThread
  public ScanWifiViewHolder_ViewBinding(ScanWifiViewHolder target, View source) {
    this.target = target;

    // The layout ids differ from the field names, for example wifi_name for wifiName. A lookup
    // throws if its id is missing or the view type differs.
    target.wifiName = Utils.findRequiredViewAsType(source, R.id.wifi_name, "field 'wifiName'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.check = Utils.findRequiredViewAsType(source, R.id.ic_check, "field 'check'", ImageView.class);
    target.signal = Utils.findRequiredViewAsType(source, R.id.wifi_signal, "field 'signal'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ScanWifiViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so a repeat call fails at the check above.
    this.target = null;

    target.wifiName = null;
    target.desc = null;
    target.check = null;
    target.signal = null;
  }
}
