/*
 * Builds the OTA mode packet: the length field, the constant long in hex, the OTA mode command
 * code, then mode as hex.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class OtaModeRequestTask extends BaseRequestTask{

    private int mode;

    public OtaModeRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic,int mode) {
        super(bleDevice,characteristic);
        this.mode=mode;
    }


    @Override
    public byte[] getDataBytes() {
        String result = String.format("%04x",1) + //length
                Long.toHexString(107105435790640L) +
                //uuid
                Integer.toHexString(CommandCode.OTA_MODE_FLAG.getValue())+//code
                String.format("%02x",mode);//data
        return HexUtil.hexStringToBytes(result);
    }
}
