/*
 * Scan hooks shared by both scan callbacks: whether scanning started, and each device message seen
 * while scanning.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;

/**
 * <p>描述：ble搜索回调的接口</p>
 */

public interface BleScanPresenterImp {

    void onScanStarted(boolean success);

    void onScanning(BleDeviceMessage bleDeviceMessage);
}
