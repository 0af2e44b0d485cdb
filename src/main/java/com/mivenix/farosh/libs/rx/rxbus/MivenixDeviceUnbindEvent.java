/*
 * Carries no data; its type alone is the signal subscribers react to.
 */
package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 设备解绑通知
 */
public class MivenixDeviceUnbindEvent {

    public MivenixDeviceUnbindEvent() {
    }
}
