/*
 * Header-only packet with head type 1 and command code 104; it inherits toBytes.
 */
package com.torsatec.penblesdk.entity.packet;

public class AckPacket extends BasePacket {

    public AckPacket() {
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 104;
    }
}
