/*
 * Butterknife-style binding that only sets DeviceBindActivity's toolbar from the decor view and
 * clears it again in unbind.
 */
package com.mivenix.farosh.ui.activities;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.mivenix.farosh.R;
import com.mivenix.farosh.ui.toolbars.FaroshToolbar;

/**
 * Binds the binding screen's toolbar; the steps themselves are fragments in the container.
 */
public final class DeviceBindActivity_ViewBinding implements Unbinder {
  private DeviceBindActivity target;

  @UiThread
  public DeviceBindActivity_ViewBinding(DeviceBindActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DeviceBindActivity_ViewBinding(DeviceBindActivity target, View source) {
    this.target = target;

    // Throws if the layout has no toolbar id, or if that view is not a FaroshToolbar.
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", FaroshToolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceBindActivity target = this.target;
    // A second unbind throws, because the first has already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
