/*
 * Builds the USB setting packet: the length field, the constant long in hex, the SET_USB_FLAG
 * code, then usbMode as hex.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class SetUsbRequestTask extends BaseRequestTask{

    private int usbMode;


    public SetUsbRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic,int usbMode) {
        super(bleDevice,characteristic);
        this.usbMode=usbMode;
    }

    @Override
    byte[] getDataBytes() {
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.SET_USB_FLAG.getValue())+//code
                String.format("%02x", usbMode)//data
                ;
        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }


}
