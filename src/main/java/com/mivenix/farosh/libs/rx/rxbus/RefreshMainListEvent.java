/*
 * Requests a main list refresh with a mode: ALL (0) from the no-argument constructor, or any int
 * passed explicitly, such as CAHCE (1) or SErVER (2).
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class RefreshMainListEvent {

  public final static int ALL = 0;
  public final static int CAHCE = 1;
  public final static int SErVER = 2;

  private int mode = ALL;
  public RefreshMainListEvent(){

  }
  public RefreshMainListEvent(int mode){
    this.mode = mode;
  }

  public int getMode() {
    return mode;
  }
}
