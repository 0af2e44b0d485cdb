package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;

public class SyncTimeResponseTask extends BaseResponseTask {
    public SyncTimeResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        // A time-sync reply is only logged; its payload is not read.
        Log.i(BleAgent.TAG, "onCharacteristicChanged::SYNC_TIME_FLAG=");
    }
}
