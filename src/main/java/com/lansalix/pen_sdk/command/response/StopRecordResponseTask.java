/*
 * Handles a stop-record reply by clearing the agent's recording state and then reporting success
 * to the callback.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;

public class StopRecordResponseTask extends BaseResponseTask {

    public StopRecordResponseTask(byte[] data, BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack) {
        super(deviceNotifyCallBack, data);
    }

    @Override
    public void doTask() {
        super.doTask();
        Log.i(BleAgent.TAG, "STOP_RECORD_FLAG------------");
        ((BleAgent) SpsAgent.getBleAgent()).setRecording(false);
        // The flag is cleared before the callback, so code run from the callback already sees
        // recording as false.
        deviceNotifyCallBack.stopRecordStatusRep(true);
    }
}
