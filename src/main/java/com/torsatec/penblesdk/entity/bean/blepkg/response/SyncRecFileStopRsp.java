/*
 * Reply to stopping a recording-file sync that reads no payload of its own. Only its fixed confirm
 * type 30 sets it apart from the other reply classes here.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

public class SyncRecFileStopRsp extends BaseRspPkgBean {


    public SyncRecFileStopRsp(byte[] dataRaw) {
        super(dataRaw);
    }

    @Override
    public int getBleConfirmType() {
        return 30;
    }

    @NonNull
    @Override
    public String toString() {
        return "SyncRecFileStopRsp{}";
    }
}
