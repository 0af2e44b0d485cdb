/*
 * Sends the device status query: the length field, the constant long in hex and the status command
 * code, with no data after it.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

/**
 * 获取设备状态
 */
public class GetDeviceStateRequestTask extends BaseRequestTask{

    public GetDeviceStateRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    byte[] getDataBytes() {
        // The code is the only part that differs from the other data-free requests, so changing
        // the command changes just this field.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.DEVICE_STATUS_FLAG.getValue())//code
                ;
        Log.i(BleAgent.TAG, "GetDeviceStateRunnable::getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }

}
