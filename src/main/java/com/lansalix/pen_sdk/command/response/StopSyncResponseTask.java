/*
 * Handles a stop-sync reply by clearing the agent's file-syncing state and then reporting success;
 * the payload is not read.
 */
package com.lansalix.pen_sdk.command.response;

import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;

public class StopSyncResponseTask extends BaseResponseTask {

    public StopSyncResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        ((BleAgent)SpsAgent.getBleAgent()).setSyncingFile(false);
        // The state is cleared first, so the callback already sees syncing as false.
        deviceNotifyCallBack.stopSyncFileStatusRep(true);
    }
}
