/*
 * Sends the SET_USB_FLAG command code with no data byte after it, in the same layout as the other
 * queries.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class GetUserMessageRequestTask extends BaseRequestTask{

    public GetUserMessageRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    byte[] getDataBytes() {
        // Uses the same code as SetUsbRequestTask, but that class adds a mode byte and this one
        // adds none.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.SET_USB_FLAG.getValue())//code
                ;

        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }

}
