/*
 * Sends the storage query, a packet with no data after the command code.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;

import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class GetStorageRequestTask extends BaseRequestTask{

    public GetStorageRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
    }

    @Override
    byte[] getDataBytes() {
        // No log line here, unlike most of the other requests.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.GET_STORAGE_FLAG.getValue())//code
                ;

        return HexUtil.hexStringToBytes(result);
    }

}
