/*
 * Base for outgoing packets. Subclasses supply a head type and a command code, buildHeader turns
 * them into header bytes, and toBytes overrides append any payload through join.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.ByteUtils;
import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;

public abstract class BasePacket {

    /**
     * Simple name of the runtime subclass, used as the log prefix.
     */
    public String tag = getClass().getSimpleName();

    public byte[] join(byte[]... bytes) {
        return ByteUtils.concat(bytes);
    }

    public byte[] buildHeader() {
        byte[] bytes = new byte[0];
        try {
            int type = getHeadType();

            // Type 1 gives three bytes: the head-type byte, then the command code as a short at
            // the offset writeByte returns. Types 2 and 3 give five bytes: the type byte, then
            // 0xFFFFFFFF as a 32-bit value, with no command code. Any other type leaves the array
            // empty, which subclasses return unchanged.
            switch (type) {
                case 1:
                    int len = 3;
                    bytes = new byte[len];
                    int point = TntBleCommUtils.getInstance().writeByte(bytes, 0, getHeadType());
                    TntBleCommUtils.getInstance().writeShort(bytes, point, getCommandCode());
                    break;
                case 2:
                case 3:
                    len = 5;
                    // packet长度
                    bytes = new byte[len];
                    point = TntBleCommUtils.getInstance().writeByte(bytes, 0, getHeadType());
                    // 包序号
                    TntBleCommUtils.getInstance().writeUInt32(bytes, point, 0xFFFFFFFF);
                    break;
            }
        } catch (Exception e) {
            // The failure is only logged, and the array is still returned, possibly partly
            // written.
            TntBleLog.e(tag + "- packHead : ", e);
        }
        return bytes;
    }

    public byte[] toBytes() {
        return buildHeader();
    }

    public abstract int getHeadType();

    public abstract int getCommandCode();

}
