/*
 * Parses the result of clearing eye data on the device, command type 12, as one unsigned status
 * byte at offset 3.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * BLE端清空眼电数据结果
 */
public class ClearEyeDataRsp extends BaseRspPkgBean {
    private final int status;

    public ClearEyeDataRsp(byte[] buffer) {
        super(buffer);
        // Final and read without a length check, so the buffer must contain offset 3.
        status = TntBleCommUtils.getInstance().readUInt8(buffer, 3);
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String toString() {
        // Formatted with the default locale.
        return String.format(Locale.getDefault(), "ClearEyeDataRsp{status=%d} ", status);
    }

    @Override
    public int getBleConfirmType() {
        // The value that the base constructor expects at offset 1.
        return 12;
    }
}
