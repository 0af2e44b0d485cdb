/*
 * Builds a command-5 packet: the type-1 header plus one byte, 1 when isOpen is true and 0
 * otherwise.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class SwitchPacket extends BasePacket {

    private boolean isOpen;

    public SwitchPacket(boolean isOpen) {
        this.isOpen = isOpen;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        // Same byte layout as FlagPacket; only the command code differs.
        byte[] flagByte = TntBleCommUtils.getInstance().intToOneByte(isOpen ? 1 : 0);
        return join(packet, flagByte);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 5;
    }
}
