/*
 * Parses a file-sync tail reply into a session id at offset 3 and a checksum at offset 7. Both are
 * set once in the constructor and exposed through the getters and toString.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.Locale;

/**
 * 同步文件尾回复
 */
public class SyncFileTailRsp extends BaseRspPkgBean {
    private long sessionId;
    private int crc;//CRC-16 校验

    public SyncFileTailRsp(byte[] dataRaw) {
        super(dataRaw);
        this.sessionId = TntBleCommUtils.getInstance().readUInt32(dataRaw , 3);
        // The checksum takes the two bytes after the four-byte session id and is held in an int.
        this.crc = TntBleCommUtils.getInstance().readUInt16(dataRaw , 7);
    }

    public int getCrc() {
        return crc;
    }

    public long getSessionId() {
        return sessionId;
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(),"SyncFileTailRsp{sessionId=%d, crc=%d}", sessionId, crc);
    }

    @Override
    public int getBleConfirmType() {
        return 29;
    }
}
