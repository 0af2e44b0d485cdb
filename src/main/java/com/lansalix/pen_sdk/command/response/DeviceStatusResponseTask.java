/*
 * Decodes five one-byte flags from a device status notification and passes them to the callback as
 * a DeviceStatsRsp.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.entity.response.DeviceStatsRsp;
import com.lansalix.pen_sdk.utils.CommonUtil;

public class DeviceStatusResponseTask extends BaseResponseTask {
    public DeviceStatusResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        // The flags sit at indices 10 to 14 in the order recording, charging, bound, privacy,
        // disk; bytes 01 00 01 00 01 give true, false, true, false, true.
        boolean isRecording;
        boolean isCharging;
        boolean isBound;
        boolean isPrivacy;
        Log.i(BleAgent.TAG, "onCharacteristicChanged::DEVICE_STATUS_FLAG="+(HexUtil.formatHexString(data)));
        // Each flag byte is parsed as unsigned hex, from 0 to 255, and is true only when it equals
        // exactly 1, so 0, 2 and 0xFF all give false.
        if(Integer.parseInt(HexUtil.formatHexString(CommonUtil.subByte(data,10,1)),16) == 1) {
            isRecording = true;
        }else {
            isRecording = false;
        }
        if(Integer.parseInt(HexUtil.formatHexString(CommonUtil.subByte(data,11,1)),16) == 1) {
            isCharging = true;
        }else {
            isCharging =false;
        }
        if(Integer.parseInt(HexUtil.formatHexString(CommonUtil.subByte(data,12,1)),16) == 1) {
            isBound = true;
        }else {
            isBound =false;
        }
        if(Integer.parseInt(HexUtil.formatHexString(CommonUtil.subByte(data,13,1)),16) == 1) {
            isPrivacy = true;
        }else {
            isPrivacy =false;
        }
        boolean isDisk ;
        if(Integer.parseInt(HexUtil.formatHexString(CommonUtil.subByte(data,14,1)),16) == 1) {
            isDisk = true;
        }else {
            isDisk =false;
        }
        Log.i(BleAgent.TAG, "onCharacteristicChanged::DEVICE_STATUS_FLAG="+(HexUtil.formatHexString(data))+"--isRecording="+isRecording);
        // The flags are passed to DeviceStatsRsp in the same order as their byte indices.
        deviceNotifyCallBack.getDeviceStatusRep(new DeviceStatsRsp(isRecording,isCharging,isBound,isPrivacy,isDisk));
    }
}
