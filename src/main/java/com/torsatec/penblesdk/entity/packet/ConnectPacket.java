/*
 * Header-only packet with head type 1 and command code 2; it inherits toBytes.
 */
package com.torsatec.penblesdk.entity.packet;

public class ConnectPacket extends BasePacket {
    public ConnectPacket() {
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 2;
    }
}
