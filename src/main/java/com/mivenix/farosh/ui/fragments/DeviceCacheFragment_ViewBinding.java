/*
 * Stores a device cache tab's list view in the fragment's recyclerView field and clears it again
 * on unbind.
 */
package com.mivenix.farosh.ui.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;

/**
 * Binds the list of one device-cache tab.
 */
public class DeviceCacheFragment_ViewBinding implements Unbinder {
  private DeviceCacheFragment target;

  @UiThread
  public DeviceCacheFragment_ViewBinding(DeviceCacheFragment target, View source) {
    this.target = target;

    // Throws at bind time if the layout has no recyclerView id or the view is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceCacheFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind call throw instead of running twice.
    this.target = null;

    target.recyclerView = null;
  }
}
