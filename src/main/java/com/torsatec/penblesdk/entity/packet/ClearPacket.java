package com.torsatec.penblesdk.entity.packet;

/**
 * Header-only packet for command 30 (stop the file sync); it inherits toBytes from BasePacket.
 */
public class ClearPacket extends BasePacket {
    public ClearPacket() {
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 30;
    }
}
