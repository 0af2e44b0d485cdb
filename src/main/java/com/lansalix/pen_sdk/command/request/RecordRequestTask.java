/*
 * Sends a start or stop recording command chosen by isStart, with no data after the code.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.enums.CommandCode;

/**
 *开始录音，停止录音
 */
public class RecordRequestTask extends BaseRequestTask{

    private boolean isStart;

    public RecordRequestTask(boolean isStart, BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        super(bleDevice,characteristic);
        this.isStart=isStart;
        // These assignments repeat what the super constructor has already stored.
        this.bleDevice=bleDevice;
        this.characteristic=characteristic;
    }

    @Override
    byte[] getDataBytes() {
        // Picks the start or the stop code; the rest of the packet is the same for both.
        int data=(isStart?CommandCode.START_RECORD_FLAG:CommandCode.STOP_RECORD_FLAG).getValue();

        String result=String.format("%04x", 1)+//length
                Long.toHexString(107105435790640L)+//uuid
                Integer.toHexString(data)//code
                ;
        Log.i(BleAgent.TAG, "getDataBytes::result="+result);
        return HexUtil.hexStringToBytes(result);
    }

}
