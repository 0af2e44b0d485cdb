package com.lansalix.pen_sdk.ble.callback;

/**
 * Common base of the per-operation callbacks (notify, write, read, rssi, mtu, indicate).
 */
public abstract class BleBaseCallback {
}
