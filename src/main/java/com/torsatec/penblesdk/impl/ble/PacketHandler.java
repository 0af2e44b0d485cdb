/*
 * Contract for consuming one received packet as a raw byte array.
 */
package com.torsatec.penblesdk.impl.ble;

public interface PacketHandler {
    void handlePacket(byte[] data);
}
