/*
 * Parses an LED-setting reply from the value at offset 3, inverted: onOff is false only for 1, so
 * 0 or any value other than 1 gives true.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class SetLedStatusRsp extends BaseRspPkgBean {

    private boolean onOff;

    public SetLedStatusRsp(byte[] dataRaw) {
        super(dataRaw);
        onOff = TntBleCommUtils.getInstance().readUInt8(dataRaw, 3) != 1;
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
        return 34;
    }
}
