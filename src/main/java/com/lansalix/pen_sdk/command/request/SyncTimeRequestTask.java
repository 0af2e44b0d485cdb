/*
 * Builds the command that sets the device clock. A time value and a time-zone number are appended
 * to the same prefix-and-code layout the sync requests use, and the result is parsed from hex into
 * the bytes that get sent.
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

public class SyncTimeRequestTask extends BaseRequestTask {

    private long time;
    private int timeZone;

    public SyncTimeRequestTask(BleDevice currentDevice, BluetoothGattCharacteristic characteristic, long time, int timeZone) {
        super(currentDevice,characteristic);
        this.time = time;
        this.timeZone = timeZone;
    }

    @Override
    byte[] getDataBytes() {
        // time is cast to int, which keeps its low 32 bits, and is written little-endian into four
        // bytes; the order is set first so the int view picks it up.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.asIntBuffer().put((int) time);
        // timeZone is formatted as at least two hex digits, so 8 becomes "08".
        String command =String.format("%04x",1)+Long.toHexString(107105435790640L)+Integer.toHexString(CommandCode.SYNC_TIME_FLAG.getValue())+HexUtil.formatHexString(byteBuffer.array())+String.format("%02x",timeZone);
        Log.i(BleAgent.TAG, "SyncTimeRunnable::getDataBytes::result="+command+"--time="+time+"--timeZone="+timeZone);
        return HexUtil.hexStringToBytes(command);
    }
}
