/*
 * Declares the callbacks a device cache row sends: a plain click on a cache, and a cache paired
 * with its new checked state.
 */
package com.mivenix.farosh.ui.viewholders;

import android.util.Pair;

import com.mivenix.farosh.models.DeviceCache;

/**
 * A row of a device cache list (see {@link FaroshDeviceCacheViewHolder}) and what it tells its
 * delegate.
 */
public interface DeviceCacheViewHolder {

  interface Delegate {
    void viewHolderClicked(DeviceCache cache);

    void viewHolderChecked(Pair<DeviceCache, Boolean> cacheChecked);
  }
}
