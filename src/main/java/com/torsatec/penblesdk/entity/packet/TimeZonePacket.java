package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

import java.util.TimeZone;

/**
 * The timestamp is taken in seconds when the object is built, not when toBytes runs.
 */
public class TimeZonePacket extends BasePacket {
    private final long timestamp = System.currentTimeMillis() / 1000;
    private final int zoneHour;
    private final int zoneMinute;

    public TimeZonePacket() {
        // Assumes a short name like "GMT+08:00": characters 3 to 5 give the signed hour "+08" and
        // the part from index 7 gives the minutes "00". Another name format throws from substring
        // or parseInt.
        String displayName = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        zoneHour = Integer.parseInt(displayName.substring(3, 6));
        zoneMinute = Integer.parseInt(displayName.substring(7));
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
