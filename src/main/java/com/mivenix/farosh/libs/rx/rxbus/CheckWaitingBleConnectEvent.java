/*
 * Carries no data; its type alone is the signal subscribers react to.
 */
package com.mivenix.farosh.libs.rx.rxbus;

public class CheckWaitingBleConnectEvent {

    public CheckWaitingBleConnectEvent() {
    }
}
