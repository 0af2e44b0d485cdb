/*
 * Builds a command-23 packet: the type-1 header plus the volume as one byte.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class VolumePacket extends BasePacket {
    private int volume;

    public VolumePacket(int volume) {
        this.volume = volume;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        // The volume is not range-checked here; intToOneByte receives it as given.
        byte[] volumeByte = TntBleCommUtils.getInstance().intToOneByte(volume);
        return join(packet, volumeByte);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 23;
    }
}
