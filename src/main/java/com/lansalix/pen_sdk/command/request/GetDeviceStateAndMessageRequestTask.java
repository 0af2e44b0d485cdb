/*
 * Sends the device status-and-message query: the length field, the constant long in hex and the
 * command code, with no data after it.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

/**
 * 获取设备状态和信息
 */
public class GetDeviceStateAndMessageRequestTask extends BaseRequestTask{

    public GetDeviceStateAndMessageRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    byte[] getDataBytes() {
        // Same layout as the other query packets; only the command code differs.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.DEVICE_STATUS_AND_MESSAGE_FLAG.getValue())//code
                ;
        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }

}
