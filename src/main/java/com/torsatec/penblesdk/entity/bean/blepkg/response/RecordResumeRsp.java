/*
 * Reply to resuming a recording that reads no payload of its own. Only its fixed confirm type 22
 * sets it apart from the other reply classes here.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

/**
 * 录音继续
 */
public class RecordResumeRsp extends BaseRspPkgBean {

    public RecordResumeRsp(byte[] dataRaw) {
        super(dataRaw);
    }

    @Override
    public int getBleConfirmType() {
        return 22;
    }

    @NonNull
    @Override
    public String toString() {
        return "RecordResumeRsp{}";
    }
}
