/*
 * Builds a command-51 packet: the type-1 header, the timestamp encoded with longToBytes, then the
 * mode as one byte.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class TimestampModePacket extends BasePacket {
    private long timestamp;
    private int mode;

    public TimestampModePacket(long timestamp, int mode) {
        this.timestamp = timestamp;
        this.mode = mode;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        // Unlike TimeZonePacket, the timestamp comes from the caller, so its unit is whatever the
        // caller passes.
        byte[] timeBytes = TntBleCommUtils.getInstance().longToBytes(timestamp);
        byte[] modeByte = TntBleCommUtils.getInstance().intToOneByte(mode);
        return join(packet, timeBytes, modeByte);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 51;
    }
}
