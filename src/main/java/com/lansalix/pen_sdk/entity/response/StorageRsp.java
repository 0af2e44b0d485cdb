/*
 * Holds free and total storage as long values; this class has no setters, so both start at 0.
 */
package com.lansalix.pen_sdk.entity.response;

import androidx.annotation.NonNull;

public class StorageRsp {

  private long free;
  private long total;

  public long getFree() {
    return free;
  }

  public long getTotal() {
    return total;
  }

  @NonNull
  @Override
  public String toString() {
    return "StorageRsp{" + "free=" + free + ", total=" + total + '}';
  }
}
