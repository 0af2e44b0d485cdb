/*
 * Sends the time zone query: the length field, the constant long in hex and the time zone command
 * code.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class GetTimeZoneRequestTask extends BaseRequestTask{

    public GetTimeZoneRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    byte[] getDataBytes() {
        // No data follows the code, so the packet ends right after the command code.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.GET_TIMEZONE_FLAG.getValue())//code
                ;

        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }

}
