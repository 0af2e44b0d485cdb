/*
 * Parses a delete-recording reply whose layout depends on the length the caller passes. With a
 * length of 7 or more, the session id is read at offset 3 and the status at offset 7. With a
 * shorter length, sessionId stays 0 and the status is read at offset 3.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

public class SyncRecFileDelRsp extends BaseRspPkgBean {
    private long sessionId;
    private final int status;

    public SyncRecFileDelRsp(byte[] dataRaw, int length) {
        super(dataRaw);
        int offset = 3;
        if (length >= 7) {
            sessionId = TntBleCommUtils.getInstance().readUInt32(dataRaw, offset);
            offset += 4;
        }
        status = TntBleCommUtils.getInstance().readUInt8(dataRaw, offset);
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public int getBleConfirmType() {
        return 31;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "SyncRecFileDelRsp{sessionId=%d, status=%d} ", sessionId, status);
    }
}
