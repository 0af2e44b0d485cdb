/*
 * Abstract BluetoothGattCallback that adds four connection lifecycle hooks for subclasses to
 * implement: connection started, failure with a BleException, success with the gatt and status,
 * and disconnection with the gatt, status and an isActiveDisConnected flag.
 */
package com.lansalix.pen_sdk.ble.callback;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.os.Build;

import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.exception.BleException;

/**
 * <p>描述：连接状态的回调</p>
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public abstract class BleGattCallback extends BluetoothGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
