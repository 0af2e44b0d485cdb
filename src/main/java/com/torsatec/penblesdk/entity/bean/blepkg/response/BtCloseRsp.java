/*
 * Parses the result of a close command, command type 10, as a single unsigned status byte at
 * offset 3.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * BT关闭
 */
public class BtCloseRsp extends BaseRspPkgBean {
    private int status;

    public BtCloseRsp(byte[] buffer) {
        super(buffer);
        // Needs a buffer of at least 4 bytes; unlike some sibling responses, there is no length
        // check here.
        status = TntBleCommUtils.getInstance().readUInt8(buffer, 3);
    }

    public int getStatus() {
        return status;
    }

    @NonNull
    @Override
    public String toString() {
        // Uses the runtime class name from tag, so a subclass prints its own name.
        return String.format(tag + "{status=%d}", status);
    }

    @Override
    public int getBleConfirmType() {
        return 10;
    }
}
