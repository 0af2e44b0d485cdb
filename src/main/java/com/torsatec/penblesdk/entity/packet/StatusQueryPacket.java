/*
 * Header-only packet with head type 1 and command code 9.
 */
package com.torsatec.penblesdk.entity.packet;

public class StatusQueryPacket extends BasePacket {
    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 9;
    }
}
