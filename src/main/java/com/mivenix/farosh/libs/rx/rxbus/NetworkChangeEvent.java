/*
 * Reports network status as an int; NONE is 0 and CONNECTED is 1, but the constructor accepts any
 * int.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class NetworkChangeEvent {
  public final static int NONE = 0;
  public final static int CONNECTED = 1;

  private int status;

  public NetworkChangeEvent(int status) {
    this.status = status;
  }

  public int getStatus() {
    return status;
  }
}
