/*
 * Builds the command that starts or stops syncing a recording chosen by file name, resuming at a
 * byte offset. getDataBytes writes the offset little-endian into a six-byte field and appends the
 * name as converted by CommonUtil.strTo16. It returns the bytes parsed from that hex string for
 * BaseRequestTask to send.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;
import com.lansalix.pen_sdk.utils.CommonUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SyncFileRequestTask extends BaseRequestTask {
    private long offSet ;
    private String fileName ;
    private boolean isStart;

    public SyncFileRequestTask(BleDevice currentDevice, BluetoothGattCharacteristic characteristic, String fileName, long offSet, boolean isStart) {
        super(currentDevice,characteristic);
        this.fileName = fileName;
        this.offSet = offSet;
        this.isStart = isStart;
    }

    @Override
    public byte[] getDataBytes() {
        // Only the first four of the six offset bytes are filled, so the other two stay zero; the
        // order is set before asIntBuffer() because the view copies the buffer's order when it is
        // made.
        ByteBuffer offsetByteBuffer = ByteBuffer.allocate(6);
        offsetByteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        offsetByteBuffer.asIntBuffer().put((int) offSet);

        Log.i(BleAgent.TAG, "SyncFileRunnable::getDataBytes::offSet="+offSet);
        int cmCode;
        // isStart picks start or stop; the offset and the name are sent in both cases.
        if(isStart) {
            cmCode = CommandCode.SYNC_RECORD_FLAG.getValue();
        }else {
            cmCode = CommandCode.STOP_SYNC_FLAG.getValue();
        }
        // The offset bytes follow the command code, and the name's hex goes last, after every
        // fixed-size field.
        String command =String.format("%04x",1)+Long.toHexString(107105435790640L)+Integer.toHexString(cmCode)+HexUtil.formatHexString(offsetByteBuffer.array())+ CommonUtil.strTo16(fileName);
        Log.i(BleAgent.TAG, "getDataBytes::result="+command);
        return HexUtil.hexStringToBytes(command);
    }
}
