/*
 * Wraps two sets of Android integer states in one enum: adapter power states and profile
 * connection states. Either kind of platform integer can be turned into a typed value with
 * findStatus, and back into the platform integer with getStatus.
 */
package com.torsatec.penblesdk.entity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public enum BluetoothStatus {

    /**
     * Fallback for integers that match no platform state; -1 is outside both constant sets.
     */
    NONE(-1),

    OFF(BluetoothAdapter.STATE_OFF),
    TURNING_ON(BluetoothAdapter.STATE_TURNING_ON),
    ON(BluetoothAdapter.STATE_ON),
    TURNING_OFF(BluetoothAdapter.STATE_TURNING_OFF),

    DISCONNECTED(BluetoothProfile.STATE_DISCONNECTED),
    CONNECTING(BluetoothProfile.STATE_CONNECTING),
    CONNECTED(BluetoothProfile.STATE_CONNECTED),
    DISCONNECTING(BluetoothProfile.STATE_DISCONNECTING),
    ;

    BluetoothStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Source-retention marker only; it lists no allowed values, so it does not limit what callers
     * pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }

    @Status
    private int status;

    public static BluetoothStatus findStatus(@Status int status) {
        // The adapter and profile constants hold different values, which is what lets one switch
        // hold both sets. Any other integer, including -1, yields NONE.
        switch (status) {
            case BluetoothAdapter.STATE_OFF:
                return OFF;
            case BluetoothAdapter.STATE_ON:
                return ON;
            case BluetoothAdapter.STATE_TURNING_ON:
                return TURNING_ON;
            case BluetoothAdapter.STATE_TURNING_OFF:
                return TURNING_OFF;
            case BluetoothProfile.STATE_DISCONNECTED:
                return DISCONNECTED;
            case BluetoothProfile.STATE_CONNECTING:
                return CONNECTING;
            case BluetoothProfile.STATE_CONNECTED:
                return CONNECTED;
            case BluetoothProfile.STATE_DISCONNECTING:
                return DISCONNECTING;
            default:
                return NONE;
        }
    }
}
