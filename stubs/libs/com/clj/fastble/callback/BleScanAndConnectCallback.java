// Replacement for unserved FastBle (com.clj.fastble): a thin layer over the in-tree BLE core
// com.lansalix.pen_sdk.ble.
package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

public abstract class BleScanAndConnectCallback extends BleGattCallback {

    public abstract void onScanStarted(boolean success);

    public abstract void onScanning(BleDevice bleDevice);

    /** The device that will be connected, or null when none matched before the scan ended. */
    public abstract void onScanFinished(BleDevice scanResult);
}
