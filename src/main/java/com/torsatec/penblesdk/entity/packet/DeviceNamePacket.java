/*
 * Builds a command-14 packet that appends two fixed 33-byte fields to the type-1 header: the
 * device name, then the alias.
 */
package com.torsatec.penblesdk.entity.packet;

import java.util.Arrays;

public class DeviceNamePacket extends BasePacket {
    private String deviceName;
    private String alias;

    public DeviceNamePacket(String deviceName, String alias) {
        this.deviceName = deviceName;
        this.alias = alias;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }
        // Each string is cut to 32 characters and stored back in its field, so repeated calls give
        // the same bytes. A null name or alias throws NullPointerException here.
        if (deviceName.length() > 32) {
            deviceName = deviceName.substring(0, 32);
        }
        if (this.alias.length() > 32) {
            this.alias = this.alias.substring(0, 32);
        }
        // 每个字段固定33字节，末尾保留0
        byte[] deviceNameBuf = deviceName.getBytes();
        byte[] dn = new byte[33];
        Arrays.fill(dn, (byte) 0);
        // At most 32 bytes of the default-charset encoding are copied, so the last byte stays 0
        // even when multi-byte characters run past 32 bytes.
        System.arraycopy(deviceNameBuf, 0, dn, 0, Math.min(deviceNameBuf.length, 32));

        byte[] aliasBuf = this.alias.getBytes();
        byte[] na = new byte[33];
        Arrays.fill(na, (byte) 0);
        System.arraycopy(aliasBuf, 0, na, 0, Math.min(aliasBuf.length, 32));
        return join(packet, dn, na);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 14;
    }
}
