/*
 * Parses an LED status response, command type 33, from a single byte at offset 3.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * 获取led灯的状态
 */
public class GetLedStatusRsp extends BaseRspPkgBean {
    private boolean onOff;

    public GetLedStatusRsp(byte[] buffer) {
        super(buffer);
        // The flag is inverted: a byte of 1 gives false and any other value gives true, so 0 gives
        // true.
        onOff = (TntBleCommUtils.getInstance().readUInt8(buffer, 3) != 1);
    }

    public boolean isOnOff() {
        return onOff;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("GetLedStatusRsp{onOff=%s}", onOff);
    }

    @Override
    public int getBleConfirmType() {
        // The command type the base constructor requires.
        return 33;
    }
}
