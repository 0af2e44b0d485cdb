/*
 * Contract for notify callbacks: subclasses learn whether subscribing succeeded or failed with a
 * BleException, and receive each changed characteristic value as bytes.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.exception.BleException;

/**
 * <p>描述：订阅回调</p>
 */

public abstract class BleNotifyCallback extends BleBaseCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
