/*
 * Reads the device's time and time zone from a reply and only logs them; nothing is passed to the
 * callback.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.utils.CommonUtil;

public class GetTimeZoneResponseTask extends BaseResponseTask {
    public GetTimeZoneResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        long time =CommonUtil.bytes2IntLittle(CommonUtil.subByte(data, 10, 4));
        // Java bytes are signed, so byte 14 gives a value from -128 to 127, and 0xF8 becomes -8.
        int tiemZone = data[14];
        Log.i(BleAgent.TAG, "onCharacteristicChanged::time="+time+"--timeZone="+tiemZone);
    }
}
