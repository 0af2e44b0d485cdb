/*
 * Builds the delete-by-id packet: the length field, the constant long in hex, the delete command
 * code, then id as four little-endian bytes.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DeleteFileForIdRequestTask extends BaseRequestTask{

    private long id;


    public DeleteFileForIdRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic,long id) {
        super(bleDevice,characteristic);
        this.id=id;
    }

    @Override
    public byte[] getDataBytes() {

        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // Only the low 32 bits of id survive the cast; id 258 becomes bytes 02 01 00 00.
        byteBuffer.asIntBuffer().put((int) id);

        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(CommandCode.DELETE_FILE_FLAG.getValue())+//code
                HexUtil.formatHexString(byteBuffer.array());//data

        // Joining a byte array to a string prints only the array's identity, not its bytes; the
        // readable parts here are the id and the return value.
        Log.i(BleAgent.TAG, "DeleteFileRunnable::result="+ HexUtil.hexStringToBytes(result)+"--id="+id);
        return HexUtil.hexStringToBytes(result);
    }
}
