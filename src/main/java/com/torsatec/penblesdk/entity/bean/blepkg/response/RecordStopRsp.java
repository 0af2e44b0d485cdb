/*
 * Parses a recording-stop reply. The session id (offset 3) and reason (offset 7) are always read;
 * the file-exists flag (offset 8) and file size (offsets 9 to 12) are optional. The length checks
 * nest, so the size is read only when the flag is also present. An 8-byte packet leaves fileExist
 * false and fileSize 0; a 9- to 12-byte packet sets the flag but leaves fileSize 0.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * 录音结束
 */
public class RecordStopRsp extends BaseRspPkgBean {

    private long sessionId;
    private boolean fileExist;
    private long fileSize;
    private int reason;

    public RecordStopRsp(byte[] dataRaw) {
        super(dataRaw);
        sessionId = TntBleCommUtils.getInstance().readUInt32(dataRaw, 3);
        reason = TntBleCommUtils.getInstance().readUInt8(dataRaw, 7);

        if (dataRaw.length >= 9) {
            fileExist = TntBleCommUtils.getInstance().readUInt8(dataRaw, 8) == 1;

            // 13 is 9 plus the four bytes of the size, so the whole value fits before it is read.
            if (dataRaw.length >= 13) {
                fileSize = TntBleCommUtils.getInstance().readUInt32(dataRaw, 9);
            }
        }
    }

    @Override
    public int getBleConfirmType() {
        return 23;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getReason() {
        return reason;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isFileExist() {
        return fileExist;
    }

    @NonNull
    @Override
    public String toString() {
        return "RecordStopRsp{" +
                "sessionId=" + sessionId +
                ", reason=" + reason +
                ", fileExist=" + fileExist +
                ", fileSize=" + fileSize +
                '}';
    }
}
