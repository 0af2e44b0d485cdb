/*
 * toBytes returns the header unchanged if buildHeader gives no bytes. Otherwise it appends the
 * longToBytes encoding of the interval with no range check, so any long, including a negative one,
 * is sent.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

/**
 * Sends the interval as a long for command 31 (delete a recording).
 */
public class DurationPacket extends BasePacket {
    private long interval;

    public DurationPacket(long interval) {
        this.interval = interval;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        byte[] intervalBytes = TntBleCommUtils.getInstance().longToBytes(interval);
        return join(packet, intervalBytes);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 31;
    }
}
