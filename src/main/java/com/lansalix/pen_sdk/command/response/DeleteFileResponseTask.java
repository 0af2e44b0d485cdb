/*
 * Reports a delete-file reply to the callback as success; the payload bytes are never read, so any
 * reply of this kind counts as a successful delete.
 */
package com.lansalix.pen_sdk.command.response;

import com.lansalix.BleAgent;

public class DeleteFileResponseTask extends BaseResponseTask {
    public DeleteFileResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        deviceNotifyCallBack.deleteFileRep(true);
    }
}
