/*
 * Builds a command-20 packet: the type-1 header plus the mode as one byte. The layout matches
 * ModePacket; only the command code differs.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class ModeSettingPacket extends BasePacket {
    private int mode;

    public ModeSettingPacket(int mode) {
        this.mode = mode;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        // The mode reaches intToOneByte without a range check.
        byte[] modeByte = TntBleCommUtils.getInstance().intToOneByte(mode);
        return join(packet, modeByte);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 20;
    }
}
