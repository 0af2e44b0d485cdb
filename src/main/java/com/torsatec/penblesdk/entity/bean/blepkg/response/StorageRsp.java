/*
 * Parses a storage reply into a free value at offset 3 and a total at offset 11. Only when the
 * packet has at least 27 bytes does it also read a duration at offset 19; shorter packets leave
 * duration at 0.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class StorageRsp extends BaseRspPkgBean {
    private long free;
    private long total;

    private long duration;

    public StorageRsp(byte[] dataRaw) {
        super(dataRaw);
        this.free = TntBleCommUtils.getInstance().readInt64(dataRaw, 3);
        this.total = TntBleCommUtils.getInstance().readInt64(dataRaw, 11);
        // 27 is 19 plus eight bytes, so the whole duration value fits before it is read.
        if (dataRaw.length >= 27) {
            this.duration = TntBleCommUtils.getInstance().readInt64(dataRaw, 19);
        }
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public int getBleConfirmType() {
        return 6;
    }

    public long getFree() {
        return free;
    }

    public long getTotal() {
        return total;
    }

    @NonNull
    @Override
    public String toString() {
        return "StorageRsp{" +
                "free=" + free +
                ", total=" + total +
                ", duration=" + duration +
                '}';
    }
}
