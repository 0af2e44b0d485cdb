/*
 * Builds a command-26 packet: the type-1 header, then start and end each encoded with longToBytes,
 * then one send-flag byte.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.TntBleCommUtils;

public class RangePacket extends BasePacket {
    private long startArea;
    private long endArea;
    /**
     * The false initializer is always replaced by the constructor argument.
     */
    private boolean isSend = false;

    public RangePacket(long startArea, long endArea, boolean isSend) {
        this.startArea = startArea;
        this.endArea = endArea;
        this.isSend = isSend;
    }

    @Override
    public byte[] toBytes() {
        byte[] packet = buildHeader();
        if (packet.length <= 0) {
            return packet;
        }

        byte[] start = TntBleCommUtils.getInstance().longToBytes(startArea);
        byte[] end = TntBleCommUtils.getInstance().longToBytes(endArea);
        // true sends 1 and false sends 0. No order between start and end is checked.
        byte[] sendByte = TntBleCommUtils.getInstance().intToOneByte(isSend ? 1 : 0);

        byte[] bytes = join(packet, start, end, sendByte);

        return bytes;
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 26;
    }
}
