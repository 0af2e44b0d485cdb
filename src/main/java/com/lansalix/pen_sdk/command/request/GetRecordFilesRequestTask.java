/*
 * Sends the recording list query: the length field, the constant long in hex and the list command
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
 * 获取文件录音列表
 */
public class GetRecordFilesRequestTask extends BaseRequestTask{


    public GetRecordFilesRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    public byte[] getDataBytes() {
        // "%04x" of 1 always yields "0001", whatever follows, including here where nothing follows
        // the code.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.GET_RECORD_LIST_FLAG.getValue())//code
                ;
        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }
}
