/*
 * Builds a command-11 packet: the type-1 header followed by the id encoded with longToBytes. If
 * the header is empty, it is returned without the id.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class IdPacket extends BasePacket {

    /**
     * Set once in the constructor, so toBytes gives the same bytes on every call.
     */
    private final long id;

    public IdPacket(long id) {
        this.id = id;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        byte[] idBytes = TntBleCommUtils.getInstance().longToBytes(this.id);
        byte[] bytes = join(packet, idBytes);

        return bytes;
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 11;
    }
}
