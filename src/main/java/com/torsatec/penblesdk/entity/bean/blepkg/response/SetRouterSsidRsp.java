/*
 * Parses a network-setup reply into one state value read at offset 3. The state stays a raw number
 * rather than a flag, so getState passes on every value the device sends.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * 设备配网应答
 */
public class SetRouterSsidRsp extends BaseRspPkgBean {
    private int state;

    public SetRouterSsidRsp(byte[] dataRaw) {
        super(dataRaw);
        state = TntBleCommUtils.getInstance().readUInt8(dataRaw, 3);
    }

    public int getState() {
        return state;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "SetRouterSsidRsp{state=%d}", state);
    }

    @Override
    public int getBleConfirmType() {
        return 14;
    }
}
