/*
 * Merges the connection hooks of BleGattCallback with the scan hooks; onLeScan is an optional
 * no-op, while onScanFinished must handle a single BleDevice result.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.data.BleDevice;

/**
 * <p>描述：搜索并且连接的回调</p>
 */

public abstract class BleScanAndConnectCallback extends BleGattCallback implements BleScanPresenterImp {

    public void onLeScan(BleDevice bleDevice) {
    }

    public abstract void onScanFinished(BleDevice scanResult);
}
