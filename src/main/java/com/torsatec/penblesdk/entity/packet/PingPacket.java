/*
 * Header-only packet with head type 1 and command code 12; toBytes just returns buildHeader.
 */
package com.torsatec.penblesdk.entity.packet;

public class PingPacket extends BasePacket {

    @Override
    public byte[] toBytes() {
        return buildHeader();
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 12;
    }
}
