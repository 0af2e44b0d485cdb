/*
 * Sends the firmware version query, a packet with no data after the command code.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class GetOtaMessageRequestTask  extends BaseRequestTask{

    public GetOtaMessageRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    byte[] getDataBytes() {
        // Unlike most of the requests, this one builds the packet without logging it.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.GET_FIRMWARE_VERSION_FLAG.getValue())//code
                ;

        return HexUtil.hexStringToBytes(result);
    }

}
