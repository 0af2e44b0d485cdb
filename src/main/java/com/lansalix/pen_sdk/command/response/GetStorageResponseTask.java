/*
 * Reads free and total storage from a storage reply and reports both to the callback.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.utils.CommonUtil;

public class GetStorageResponseTask extends BaseResponseTask {

    public GetStorageResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        // Free space comes from bytes 10 to 13 and total space from bytes 14 to 17, each turned
        // into a number by CommonUtil.bytes2IntLittle.
        long free = CommonUtil.bytes2IntLittle(CommonUtil.subByte(data, 10, 4));
        long total = CommonUtil.bytes2IntLittle(CommonUtil.subByte(data, 14, 4));
        Log.i(BleAgent.TAG, "onCharacteristicChanged::free="+(free)+"--total="+(total));
        deviceNotifyCallBack.getStorageRep(free,total);
    }
}
