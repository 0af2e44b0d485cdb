/*
 * Builds a command-4 packet: the type-1 header, the creation time in whole seconds, then the
 * standard UTC offset as an hour byte and a minute byte.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.TimeZone;

public class TimeZonePacket extends BasePacket {
    /**
     * Captured when the object is built, not when toBytes runs, so a packet kept for later carries
     * an older time.
     */
    private final long timestamp = System.currentTimeMillis() / 1000;
    private final int zoneHour;
    private final int zoneMinute;

    public TimeZonePacket() {
        // Takes the standard (non-daylight) offset of the default zone: the signed hour, e.g. +8,
        // and the unsigned remaining minutes, e.g. 0 or 30.
        int offsetMinutes = TimeZone.getDefault().getRawOffset() / 60000;
        zoneHour = offsetMinutes / 60;
        // For a -3:30 zone, offsetMinutes is -210, which gives hour -3 by truncation and minute
        // 30; the sign is carried by the hour.
        zoneMinute = Math.abs(offsetMinutes % 60);
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        byte[] timeBytes = TntBleCommUtils.getInstance().longToBytes(timestamp);
        byte[] hour = TntBleCommUtils.getInstance().intToOneByte(zoneHour);
        byte[] minute = TntBleCommUtils.getInstance().intToOneByte(zoneMinute);
        byte[] bytes = join(packet, timeBytes, hour, minute);
        return bytes;
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 4;
    }
}
