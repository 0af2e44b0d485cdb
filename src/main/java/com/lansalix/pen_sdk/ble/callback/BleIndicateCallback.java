/*
 * Contract for indicate callbacks: subclasses learn whether enabling indication succeeded or
 * failed with a BleException, and receive each changed characteristic value as bytes.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.exception.BleException;

/**
 * <p>描述：indicate回调</p>
 */

public abstract class BleIndicateCallback extends BleBaseCallback {

    public abstract void onIndicateSuccess();

    public abstract void onIndicateFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
