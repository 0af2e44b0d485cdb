/*
 * UUID constants for the GATT services, characteristics and descriptor the SDK addresses; as
 * interface fields they are implicitly public, static and final, so every user shares the same
 * instances.
 */
package com.torsatec.penblesdk.impl.ble;

import java.util.UUID;

public interface BleUuids {
    UUID voiceServiceUuid = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    UUID txCharUuid = UUID.fromString("00002BB0-0000-1000-8000-00805f9b34fb");
    UUID rxCharUuid = UUID.fromString("00002BB1-0000-1000-8000-00805f9b34fb");

    UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    UUID cccdUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
}
