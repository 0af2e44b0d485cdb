/*
 * Bluetooth states, each carrying an integer code; getStatus returns that code, not the ordinal,
 * and ON sits third in declaration order.
 */
package com.lansalix.pen_sdk.ble.data;

/**
 * <p>描述：蓝牙的状态</p>
 */
public enum BtStatus {

    DISCONNECTED(0),
    CONNECTING(1),
    ON(12),
    CONNECTED(2),
    TURNING_ON(3),
    TURNING_OFF(4),
    OFF(5);

    private int status;

    BtStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
