/*
 * Immutable set of five device flags, fixed in the constructor and read back through is-getters.
 */
package com.lansalix.pen_sdk.entity.response;

public class DeviceStatsRsp {
  private boolean isRecording;
  private boolean isCharging;
  private boolean isBound;
  private boolean isPrivacy;
  private boolean isDisk;

  /**
   * All five parameters are booleans in the same order as the fields, so swapped arguments still
   * compile and go unnoticed.
   */
  public DeviceStatsRsp(boolean isRecording, boolean isCharging, boolean isBound, boolean isPrivacy, boolean isDisk) {
    this.isRecording = isRecording;
    this.isCharging = isCharging;
    this.isBound = isBound;
    this.isPrivacy = isPrivacy;
    this.isDisk = isDisk;
  }

  public boolean isRecording() {
    return isRecording;
  }

  public boolean isCharging() {
    return isCharging;
  }

  public boolean isBound() {
    return isBound;
  }

  public boolean isPrivacy() {
    return isPrivacy;
  }

  public boolean isDisk() {
    return isDisk;
  }
}
