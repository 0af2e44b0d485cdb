package com.torsatec.penblesdk.entity.packet;

/**
 * Header-only packet for command 33 (LED state query).
 */
public class ConfigQueryPacket extends BasePacket {
    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 33;
    }
}
