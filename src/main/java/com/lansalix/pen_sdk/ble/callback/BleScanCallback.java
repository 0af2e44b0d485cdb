/*
 * Scan callback with an optional onLeScan hook that defaults to a no-op and receives a
 * BleDeviceMessage, plus a required onScanFinished that receives the list of BleDevice objects
 * found.
 */
package com.lansalix.pen_sdk.ble.callback;

import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;

import java.util.List;

/**
 * <p>描述：ble搜索回调</p>
 */

public abstract class BleScanCallback implements BleScanPresenterImp {

    public void onLeScan(BleDeviceMessage bleDeviceMessage) {
    }

    public abstract void onScanFinished(List<BleDevice> scanResultList);
}
