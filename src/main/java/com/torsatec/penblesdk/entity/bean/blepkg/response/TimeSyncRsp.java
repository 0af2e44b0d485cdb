/*
 * Parses a time-sync reply: a timestamp at offset 3 and a timezone at offset 7. Only when the
 * packet has a ninth byte is a statistics flag read at offset 8, true only for the value 1.
 * Shorter packets leave hasStatistics false, so callers cannot tell a missing flag from one sent
 * as 0.
 */
package com.torsatec.penblesdk.entity.bean.blepkg.response;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * 设备时间同步应答
 */
public class TimeSyncRsp extends BaseRspPkgBean {

    private long stamp;
    private int timezone;
    private boolean hasStatistics = false;

    public TimeSyncRsp(byte[] dataRaw) {
        super(dataRaw);
        stamp = TntBleCommUtils.getInstance().readUInt32(dataRaw, 3);
        timezone = TntBleCommUtils.getInstance().readUInt8(dataRaw, 7);
        if (dataRaw.length >= 9) {
            hasStatistics = TntBleCommUtils.getInstance().readUInt8(dataRaw, 8) == 1;
        }
    }

    public long getStamp() {
        return stamp;
    }

    public int getTimezone() {
        return timezone;
    }

    public boolean isHasStatistics() {
        return hasStatistics;
    }

    @Override
    public String toString() {
        return "TimeSyncRsp{" +
                "stamp=" + stamp +
                ", timezone=" + timezone +
                ", hasStatistics=" + hasStatistics +
                '}';
    }

    @Override
    public int getBleConfirmType() {
        return 4;
    }
}
