/*
 * Reads the battery level and the charging flag from a battery notification and reports them to
 * the callback.
 */
package com.lansalix.pen_sdk.command.response;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.utils.CommonUtil;

public class GetBatteryResponseTask extends BaseResponseTask {
    public GetBatteryResponseTask(byte[] data, BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack) {
        super(deviceNotifyCallBack,data);
    }

    @Override
    public void doTask() {
        super.doTask();
        // The level is byte 10 read as unsigned hex, so 0x5A gives 90 and values run from 0 to
        // 255.
        int power = Integer.parseInt(HexUtil.formatHexString(CommonUtil.subByte(data, 10, 1)), 16);
        boolean isCharging;
        // Byte 11 means charging only when it is exactly 1.
        if (Integer.parseInt(HexUtil.formatHexString(CommonUtil.subByte(data, 11, 1)), 16) == 1) {
            isCharging = true;
        } else {
            isCharging = false;
        }
        deviceNotifyCallBack.getBatteryRep(power, isCharging);
    }
}
