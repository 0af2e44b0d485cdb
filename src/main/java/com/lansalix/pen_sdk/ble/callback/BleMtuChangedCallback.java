/*
 * Contract for MTU callbacks: a failure carries a BleException, and a success carries the new MTU
 * as an int.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.exception.BleException;

/**
 * <p>描述：mtu变化回调</p>
 */

public abstract class BleMtuChangedCallback extends BleBaseCallback {

    public abstract void onSetMTUFailure(BleException exception);

    public abstract void onMtuChanged(int mtu);
}
