/*
 * Reply to pausing a recording that reads no payload of its own. Only its fixed confirm type 21
 * sets it apart from the other reply classes here.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

/**
 * 录音暂停
 */
public class RecordPauseRsp extends BaseRspPkgBean {

    public RecordPauseRsp(byte[] dataRaw) {
        super(dataRaw);
    }

    @Override
    public int getBleConfirmType() {
        return 21;
    }

    @NonNull
    @Override
    public String toString() {
        return "RecordPauseRsp{}";
    }
}
