/*
 * Contract for read callbacks: a successful read delivers the bytes read, and a failure delivers a
 * BleException.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.exception.BleException;

/**
 * <p>描述：读操作的回调</p>
 */

public abstract class BleReadCallback extends BleBaseCallback {

    public abstract void onReadSuccess(byte[] data);

    public abstract void onReadFailure(BleException exception);
}
