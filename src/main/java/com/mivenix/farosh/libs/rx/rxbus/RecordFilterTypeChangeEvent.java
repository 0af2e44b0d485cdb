/*
 * Carries the new record filter type as an int, read through getFilterType.
 */
package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 记录过滤状态改变通知
 */
public class RecordFilterTypeChangeEvent {

  private int filterType;

  public RecordFilterTypeChangeEvent(int filterType) {
    this.filterType = filterType;
  }

  public int getFilterType() {
    return filterType;
  }
}
