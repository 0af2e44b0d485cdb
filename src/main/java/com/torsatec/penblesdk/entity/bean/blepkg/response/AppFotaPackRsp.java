/*
 * Parses the device's reply giving the address range of the firmware upgrade package it wants
 * next. After the base class checks for command type 52, the constructor reads the session id, a
 * start offset, and an end offset when the buffer is long enough.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * app固件升级 --- 升级包的地址偏移
 */
public class AppFotaPackRsp extends BaseRspPkgBean {
    //session id
    private long uid;
    /**
     * Read unconditionally from offsets 7–10, so the buffer must be at least 11 bytes long.
     */
    private long start;
    /**
     * Stays 0 for a buffer of 11 bytes or fewer, so callers cannot tell a missing end from a real
     * end of 0.
     */
    private long end;

    public AppFotaPackRsp(byte[] buffer) {
        super(buffer);
        uid = TntBleCommUtils.getInstance().readUInt32(buffer, 3);
        start = TntBleCommUtils.getInstance().readUInt32(buffer, 7);
        // Offsets 11–14 are read only when the buffer is longer than 11 bytes.
        if(buffer.length > 11) {
            end = TntBleCommUtils.getInstance().readUInt32(buffer, 11);
        }
    }

    public long getEnd() {
        return end;
    }

    public long getStart() {
        return start;
    }

    public long getUid() {
        return uid;
    }

    @Override
    public String toString() {
        return "AppFotaPackRsp{" +
                "uid=" + uid +
                ", start=" + start +
                ", end=" + end +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        // Checked against the command type at offset 1 by the base constructor.
        return 52;
    }
}
