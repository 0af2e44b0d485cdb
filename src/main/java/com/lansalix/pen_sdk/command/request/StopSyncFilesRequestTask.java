/*
 * Sends the command that stops file syncing: the length field, the constant long in hex and the
 * stop code, with no data after it.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

public class StopSyncFilesRequestTask extends BaseRequestTask{


    public StopSyncFilesRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);

    }

    @Override
    public byte[] getDataBytes() {
        // Only the command code sets this request apart from the other data-free requests.
        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.STOP_SYNC_FILE_FLAG.getValue())//code
                ;

        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }

}
