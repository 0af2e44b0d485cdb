// Replacement for unserved FastBle (com.clj.fastble): a thin layer over the in-tree BLE core
// com.lansalix.pen_sdk.ble.
package com.clj.fastble.callback;

import com.clj.fastble.exception.BleException;

public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    public abstract void onCharacteristicChanged(byte[] data);
}
