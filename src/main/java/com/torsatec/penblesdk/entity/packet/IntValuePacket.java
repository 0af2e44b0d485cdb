/*
 * Builds a command-61 packet: the type-1 header followed by the int value. If the header is empty,
 * it is returned alone.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class IntValuePacket extends BasePacket {
    private int value;

    public IntValuePacket(int value) {
        this.value = value;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        // The int is widened to long and encoded with longToBytes, the same encoding the
        // long-valued packets use.
        byte[] valueBytes = TntBleCommUtils.getInstance().longToBytes(value);
        return join(packet, valueBytes);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 61;
    }
}
