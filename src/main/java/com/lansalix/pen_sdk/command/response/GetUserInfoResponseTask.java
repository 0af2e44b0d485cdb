/*
 * Reads a user id from bytes 10 to 13 of a user-info reply, decodes it with
 * CommonUtil.bytes2IntLittle and passes it to the callback as a long.
 */
package com.lansalix.pen_sdk.command.response;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.utils.CommonUtil;

public class GetUserInfoResponseTask extends BaseResponseTask {
    public GetUserInfoResponseTask(byte[] data, BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        long userId = CommonUtil.bytes2IntLittle(CommonUtil.subByte(data, 10, 4));
        deviceNotifyCallBack.getUserMessageRep(userId);
    }
}
