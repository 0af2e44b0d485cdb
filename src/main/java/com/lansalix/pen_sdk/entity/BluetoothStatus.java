/*
 * Maps integer codes onto one enum that mixes two ranges: 10 to 13 for on/off switching states and
 * 0 to 3 for connection states, with NONE as the fallback.
 */
package com.lansalix.pen_sdk.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 蓝牙状态
 */
public enum BluetoothStatus {
    // 未知状态
    NONE(-1),
    // 蓝牙开关状态
    OFF(10),
    TURNING_ON(11),
    ON(12),
    TURNING_OFF(13),
    // 蓝牙连接
    DISCONNECTED(0),
    CONNECTING(1),
    CONNECTED(2),
    DISCONNECTING(3);

    /**
     * Source-retained and empty, it is discarded at compile time and enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    private int status;

    BluetoothStatus(int status) {
        this.status = status;
    }


    /**
     * Any code outside the eight listed values falls through to NONE, including -1 itself. For
     * example, 12 returns ON and 5 returns NONE.
     */
    public static BluetoothStatus findStatus(@Status int i) {
        switch (i) {
            case 0:
                return DISCONNECTED;
            case 1:
                return CONNECTING;
            case 2:
                return CONNECTED;
            case 3:
                return DISCONNECTING;
            case 10:
                return OFF;
            case 11:
                return TURNING_ON;
            case 12:
                return ON;
            case 13:
                return TURNING_OFF;
            default:
                return NONE;

        }
    }

    /**
     * @return the status
     */
    public int getStatus() {
        return status;
    }
}
