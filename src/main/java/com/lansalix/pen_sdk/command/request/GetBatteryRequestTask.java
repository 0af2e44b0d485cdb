/*
 * Sends the battery query, a packet with no data after the command code.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class GetBatteryRequestTask extends BaseRequestTask{

    public GetBatteryRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    byte[] getDataBytes() {
        // "%04x" of 1 gives "0001". toHexString adds no leading zeros, so code 0x1a gives "1a" and
        // a code below 0x10 gives a single digit.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.GET_BATTERY_FLAG.getValue())//code
                ;
        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }

}
