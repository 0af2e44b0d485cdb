/*
 * Header-only packet with head type 1 and command code 7; it inherits toBytes.
 */
package com.torsatec.penblesdk.entity.packet;

public class StopPacket extends BasePacket {
    public StopPacket() {
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 7;
    }
}
