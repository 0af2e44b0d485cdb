/*
 * Builds the delete-by-name packet: the length field, the constant long in hex, the delete-by-name
 * command code, then fileName converted by CommonUtil.strTo16.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;
import com.lansalix.pen_sdk.utils.CommonUtil;

public class DeleteFileRequestTask extends BaseRequestTask{

    private String fileName;

    public DeleteFileRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic,String fileName) {
        super(bleDevice,characteristic);
        this.fileName=fileName;
    }


    @Override
    public byte[] getDataBytes() {
        String result = String.format("%04x", 1) +//length
                Long.toHexString(107105435790640L) +//uuid
                Integer.toHexString(CommandCode.DELETE_FILE_BY_NAME_FLAG.getValue()) +//code
                CommonUtil.strTo16(fileName);//data

        // Concatenating the byte array logs only its identity, so the fileName is the readable
        // part of this line.
        Log.i(BleAgent.TAG, "DeleteFileRunnable::result="+ HexUtil.hexStringToBytes(result)+"--fileName="+fileName);
        return HexUtil.hexStringToBytes(result);
    }

}
