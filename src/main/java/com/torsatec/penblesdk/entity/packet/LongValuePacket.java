/*
 * Builds a command-35 packet: the type-1 header followed by the value encoded with longToBytes. If
 * the header is empty, it is returned alone.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class LongValuePacket extends BasePacket {
    /**
     * There is no range check, so any long is sent as given.
     */
    private long value;

    public LongValuePacket(long value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        byte[] valueBytes = TntBleCommUtils.getInstance().longToBytes(value);
        return join(packet, valueBytes);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 35;
    }
}
