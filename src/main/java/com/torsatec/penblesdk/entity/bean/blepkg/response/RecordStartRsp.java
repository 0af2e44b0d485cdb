/*
 * Parses a recording-start reply: session id at offset 3, start offset at 7 and status at 11. The
 * constructor then rounds the start offset down to a multiple of 80 and turns any result of 8000
 * or less into 0.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * 录音开始
 */
public class RecordStartRsp extends BaseRspPkgBean {
    //用于标识录音
    private final long sessionId;

    //录制开始的偏移量
    private long start;
    private final int status;

    public RecordStartRsp(byte[] dataRaw) {
        super(dataRaw);
        sessionId = TntBleCommUtils.getInstance().readUInt32(dataRaw, 3);
        this.start = TntBleCommUtils.getInstance().readUInt32(dataRaw, 7);
        status = TntBleCommUtils.getInstance().readUInt8(dataRaw, 11);

        //偏移量按80对齐，不超过8000时从0开始
        long mod = start % 80L;
        // For example, start 8123 has mod 43 and becomes 8080, which is kept because it exceeds
        // 8000; start 7999 becomes 7920, and the next check turns that into 0.
        if (mod != 0) {
            start -= mod;
        }
        if (start<=8000L){
            start = 0;
        }
    }

    @Override
    public int getBleConfirmType() {
        return 20;
    }

    public long getSessionId() {
        return sessionId;
    }

    public long getStart() {
        return start;
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),"RecordStartRsp{sessionId=%d, start=%d, status=%d}", sessionId, start, status);
    }
}
