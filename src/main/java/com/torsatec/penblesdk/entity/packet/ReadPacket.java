/*
 * Header-only packet with head type 1 and command code 6; it inherits toBytes.
 */
package com.torsatec.penblesdk.entity.packet;

public class ReadPacket extends BasePacket {
    public ReadPacket() {
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 6;
    }
}
