/*
 * Builds a command-34 packet: the type-1 header plus one flag byte. If the header is empty, it is
 * returned as is.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class InvertedFlagPacket extends BasePacket {
    private boolean isLeft;

    public InvertedFlagPacket(boolean isLeft) {
        this.isLeft = isLeft;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        // The mapping is the reverse of FlagPacket: isLeft true sends 0 and false sends 1.
        byte[] flagByte = TntBleCommUtils.getInstance().intToOneByte(isLeft ? 0 : 1);
        return join(packet, flagByte);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 34;
    }
}
