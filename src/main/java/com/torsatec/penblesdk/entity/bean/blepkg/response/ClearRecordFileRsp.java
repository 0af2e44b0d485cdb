/*
 * Parses the response to clearing recording files, command type 104. The status byte is optional
 * and is read only when present.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * 清除录音文件的响应
 */
public class ClearRecordFileRsp extends BaseRspPkgBean {
    /**
     * Remains 0 for a buffer of 3 bytes or fewer.
     */
    private int status = 0;

    public ClearRecordFileRsp(byte[] buffer) {
        super(buffer);
        // Four bytes are enough to include offset 3.
        if (buffer.length >= 4) {
            status = TntBleCommUtils.getInstance().readUInt8(buffer, 3);
        }
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        return "ClearRecordFileRsp{" +
                "status=" + status +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        // Checked by the base constructor before the status is read.
        return 104;
    }
}
