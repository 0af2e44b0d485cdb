/*
 * Builds the bind or unbind packet: the length field, the constant long in hex, the bind or unbind
 * command code chosen by isBind, then userId as four little-endian bytes.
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

public class BindUserRequestTask extends BaseRequestTask{

    private long userId;
    private boolean isBind;


    public BindUserRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic,long userId,boolean isBind) {
        super(bleDevice,characteristic);
        this.userId=userId;
        this.isBind=isBind;
        Log.i(BleAgent.TAG, "BindUserRunnable------------");
    }

    @Override
    public byte[] getDataBytes() {
        // The order is set before asIntBuffer because the view takes the buffer's order when it is
        // made; the cast keeps only the low 32 bits, so userId 1 becomes bytes 01 00 00 00.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.asIntBuffer().put((int) userId);

        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString((isBind ? CommandCode.BIND_DEVICE_FLAG.getValue():CommandCode.UNBIND_DEVICE_FLAG.getValue()))+//code
                HexUtil.formatHexString(byteBuffer.array());//data

        Log.i(BleAgent.TAG, "getDataBytes::result1="+result+"--userId="+userId);

        return HexUtil.hexStringToBytes(result);
    }


}
