/*
 * Contract for RSSI callbacks: a success delivers the remote signal strength as an int, and a
 * failure delivers a BleException.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.exception.BleException;

/**
 * <p>描述：读取远端rssi的回调</p>
 */

public abstract class BleRssiCallback extends BleBaseCallback {

    public abstract void onRssiFailure(BleException exception);

    public abstract void onRssiSuccess(int rssi);
}
