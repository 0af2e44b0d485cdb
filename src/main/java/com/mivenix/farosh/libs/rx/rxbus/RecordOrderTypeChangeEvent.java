/*
 * Carries the new record order type as a plain int, with no range check.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class RecordOrderTypeChangeEvent {

  private int orderType;

  public RecordOrderTypeChangeEvent(int orderType) {
    this.orderType = orderType;
  }

  public int getOrderType() {
    return orderType;
  }
}
