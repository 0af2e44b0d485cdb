/*
 * Parses a privacy-setting reply from the single value at offset 3. onOff is true only when that
 * value equals 1, so 0, 2 or any other value gives false.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class PrivacySetRsp extends BaseRspPkgBean {

    private boolean onOff;

    public PrivacySetRsp(byte[] dataRaw) {
        super(dataRaw);
        this.onOff = TntBleCommUtils.getInstance().readUInt8(dataRaw, 3) == 1;
    }

    public boolean isOnOff() {
        return onOff;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format("PrivacySetRsp{onOff=%s}", onOff);
    }

    @Override
    public int getBleConfirmType() {
        return 103;
    }
}
