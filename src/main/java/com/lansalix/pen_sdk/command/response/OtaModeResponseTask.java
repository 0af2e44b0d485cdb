/*
 * Acknowledges an OTA-mode reply by reporting true to the callback; the payload is not read, so
 * every reply of this kind counts as success.
 */
package com.lansalix.pen_sdk.command.response;

import com.lansalix.BleAgent;

public class OtaModeResponseTask extends BaseResponseTask {

    public OtaModeResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        deviceNotifyCallBack.otaModeRep(true);
    }
}
