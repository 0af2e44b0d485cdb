/*
 * Parses a file-sync header reply into a session id at offset 3 and a status at offset 7. Both are
 * set once in the constructor and returned unchanged by the getters and toString.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

public class SyncFileHeadRsp extends BaseRspPkgBean {
    private long sessionId;
    private int status;

    public SyncFileHeadRsp(byte[] dataRaw) {
        super(dataRaw);
        this.sessionId = TntBleCommUtils.getInstance().readUInt32(dataRaw , 3);
        this.status = TntBleCommUtils.getInstance().readUInt8(dataRaw , 7);
    }

    public long getSessionId() {
        return sessionId;
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),"SyncFileHeadRsp{sessionId=%d, status=%d}", sessionId, status);
    }

    @Override
    public int getBleConfirmType() {
        return 28;
    }
}
