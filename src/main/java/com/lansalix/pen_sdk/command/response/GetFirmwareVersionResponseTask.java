/*
 * Reads a four-byte version number from a firmware-version reply and reports it to the callback
 * through getOtaMessageRep.
 */
package com.lansalix.pen_sdk.command.response;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.utils.CommonUtil;

public class GetFirmwareVersionResponseTask extends BaseResponseTask {
    public GetFirmwareVersionResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack, data);
    }

    @Override
    public void doTask() {
        super.doTask();
        // CommonUtil.bytes2IntLittle combines bytes 10 to 13 into one number.
        int version = CommonUtil.bytes2IntLittle(CommonUtil.subByte(data, 10, 4));
        deviceNotifyCallBack.getOtaMessageRep(version);
    }
}
