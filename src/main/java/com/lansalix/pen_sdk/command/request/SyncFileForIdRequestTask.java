/*
 * Builds the byte command that starts or stops syncing one recording chosen by numeric id,
 * resuming from a byte offset. getDataBytes assembles the frame as a hex string, then
 * hexStringToBytes turns it into the bytes that BaseRequestTask sends. The frame is a fixed
 * prefix, then the command code, then the id, then the offset. isStart only changes the command
 * code, so a stop request still carries the id and the offset.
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

public class SyncFileForIdRequestTask extends BaseRequestTask {
    private long offSet ;
    private long id ;
    private boolean isStart;

    public SyncFileForIdRequestTask(BleDevice currentDevice, BluetoothGattCharacteristic characteristic, long id, long offSet, boolean isStart) {
        super(currentDevice,characteristic);
        this.id = id;
        this.offSet = offSet;
        this.isStart = isStart;
    }

    @Override
    public byte[] getDataBytes() {
        // The offset field is six bytes wide but only an int is written into it, so the last two
        // bytes stay zero; offset 0x12345678 gives 78 56 34 12 00 00.
        ByteBuffer offsetByteBuffer = ByteBuffer.allocate(6);
        // The byte order must be set before asIntBuffer(), because the int view takes the buffer's
        // order when it is created; otherwise the int would be written big-endian.
        offsetByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        offsetByteBuffer.asIntBuffer().put((int) offSet);

        ByteBuffer idByteBuffer = ByteBuffer.allocate(4);
        idByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The (int) cast keeps only the low 32 bits of id, and they are written little-endian into
        // four bytes.
        idByteBuffer.asIntBuffer().put((int) id);

        Log.i(BleAgent.TAG, "SyncFileRunnable::getDataBytes::offSet="+offSet+"--id="+id);
        int cmCode;
        if(isStart) {
            cmCode = CommandCode.SYNC_RECORD_FOR_ID_FLAG.getValue();
        }else {
            cmCode = CommandCode.STOP_SYNC_FLAG.getValue();
        }
        // The frame is "0001", then the fixed prefix constant, then the command code as unpadded
        // hex, then four id bytes, then six offset bytes.
        String command =String.format("%04x",1)+Long.toHexString(107105435790640L)+Integer.toHexString(cmCode)+HexUtil.formatHexString(idByteBuffer.array())+HexUtil.formatHexString(offsetByteBuffer.array());
        Log.i(BleAgent.TAG, "getDataBytes::result="+command);
        return HexUtil.hexStringToBytes(command);
    }
}
