/*
 * Contract for receiving a byte chunk together with a separate length value.
 */
package com.torsatec.penblesdk.impl.ble;

public interface PacketListener {
    void onChunk(byte[] chunk, int length);
}
