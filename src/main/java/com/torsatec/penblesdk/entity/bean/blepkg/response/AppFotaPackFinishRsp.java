/*
 * Parses the device's confirmation that an app firmware upgrade package has been fully received.
 * The base constructor first checks that the command type in the buffer is 51, and then this
 * constructor reads the session id and an optional status byte.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * app固件升级 --- 升级包数据接收完毕
 */
public class AppFotaPackFinishRsp extends BaseRspPkgBean {
    //session id
    private long uid;
    /**
     * Stays 0 when the buffer has no byte at offset 7.
     */
    private int status;

    public AppFotaPackFinishRsp(byte[] buffer) {
        super(buffer);
        // The session id is an unsigned 32-bit value at offsets 3–6, stored in a long so that
        // values above Integer.MAX_VALUE stay positive.
        uid = TntBleCommUtils.getInstance().readUInt32(buffer, 3);
        // A length above 7 means offset 7 exists, so an 8-byte buffer is enough for the status.
        if(buffer.length > 7) {
            status = TntBleCommUtils.getInstance().readUInt8(buffer, 7);
        }
    }

    public int getStatus() {
        return status;
    }

    public long getUid() {
        return uid;
    }

    @NonNull
    @Override
    public String toString() {
        return "AppFotaPackFinishRsp{" +
                "uid=" + uid +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        // Must be a constant, because the base constructor calls this method before the subclass
        // fields are assigned.
        return 51;
    }
}
