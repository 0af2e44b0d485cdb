/*
 * Header-only packet with head type 1 and command code 3; it inherits toBytes from BasePacket.
 */
package com.torsatec.penblesdk.entity.packet;

public class DisconnectPacket extends BasePacket {
    public DisconnectPacket() {
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 3;
    }
}
