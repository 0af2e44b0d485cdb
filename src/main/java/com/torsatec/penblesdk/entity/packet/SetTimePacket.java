/*
 * Builds a command-21 packet: the type-1 header followed by the time encoded with longToBytes.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class SetTimePacket extends BasePacket {
    private long time;

    public SetTimePacket(long time) {
        this.time = time;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        // A negative time sends the header alone with no payload, while zero is still appended.
        if (time < 0) {
            return packet;
        }
        if (packet.length <= 0) {
            return packet;
        }
        byte[] timeBytes = TntBleCommUtils.getInstance().longToBytes(time);
        return join(packet, timeBytes);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 21;
    }
}
