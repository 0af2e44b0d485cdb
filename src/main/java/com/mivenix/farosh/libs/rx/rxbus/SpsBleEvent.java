/*
 * Wraps one BleDevice; unlike the record-time events, each create returns a new object, so earlier
 * events stay unchanged.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.lansalix.pen_sdk.ble.data.BleDevice;

public class SpsBleEvent {
    public BleDevice bleDevice;

    private SpsBleEvent(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public static SpsBleEvent create(BleDevice bleDevice) {
        return new SpsBleEvent(bleDevice);
    }
}
