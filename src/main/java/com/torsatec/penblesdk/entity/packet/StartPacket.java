/*
 * Header-only packet with head type 1 and command code 102; it inherits toBytes.
 */
package com.torsatec.penblesdk.entity.packet;

public class StartPacket extends BasePacket {
    public StartPacket() {
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 102;
    }
}
