/*
 * Mutable holder for a long time value and an int time_zone, each with a plain getter and setter.
 */
package com.lansalix.pen_sdk.entity.response;

public class TimeRsp {

  private long time;
  private int  time_zone;

  public long getTime() {
    return time;
  }

  public void setTime(long time) {
    this.time = time;
  }

  public int getTime_zone() {
    return time_zone;
  }

  public void setTime_zone(int time_zone) {
    this.time_zone = time_zone;
  }
}
