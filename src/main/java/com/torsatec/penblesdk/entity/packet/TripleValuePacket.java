/*
 * Builds a command-28 packet: the type-1 header followed by three longs, each encoded with
 * longToBytes in constructor-argument order.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class TripleValuePacket extends BasePacket {
    private long value1;
    private long value2;
    private long value3;

    public TripleValuePacket(long value1, long value2, long value3) {
        this.value1 = value1;
        this.value2 = value2;
        this.value3 = value3;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }

        // The values are not checked. Because an empty header returns before any value is encoded,
        // the result is either the header alone or the header plus all three values.
        byte[] v1 = TntBleCommUtils.getInstance().longToBytes(value1);
        byte[] v2 = TntBleCommUtils.getInstance().longToBytes(value2);
        byte[] v3 = TntBleCommUtils.getInstance().longToBytes(value3);
        return join(packet, v1, v2, v3);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 28;
    }
}
