/*
 * Builds a command-22 packet: the type-1 header followed by the date encoded with longToBytes.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class SetDatePacket extends BasePacket {
    private long date;

    public SetDatePacket(long date) {
        this.date = date;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        // A negative date sends the header alone; for example, -1 gives only the three header
        // bytes, while zero is still appended.
        if (date < 0) {
            return packet;
        }
        if (packet.length <= 0) {
            return packet;
        }
        byte[] dateBytes = TntBleCommUtils.getInstance().longToBytes(date);
        return join(packet, dateBytes);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 22;
    }
}
