/*
 * Carries an activation status int, made only through create; ACTIVE_FAIL_TAG is 3 and
 * ACTIVE_SUCCESS_TAG is 4, but any int is accepted.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class OtgActiveStatusEvent {
  public static final int ACTIVE_FAIL_TAG = 3;
  public static final int ACTIVE_SUCCESS_TAG = 4;

  public int activeStatus;

  private OtgActiveStatusEvent(int activeStatus ){
    this.activeStatus = activeStatus;
  }

  public static OtgActiveStatusEvent create(int activeStatus){
    return new OtgActiveStatusEvent(activeStatus);
  }
}
