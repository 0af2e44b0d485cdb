/*
 * Builds a command-1 packet in a fixed 255-byte buffer. The buffer holds the type-1 header, the
 * long 2 written by writeLongValue, the type byte, an index byte when length is at least 3, then
 * the name at a fixed width. Trailing zero bytes are trimmed before returning, so the result is
 * only as long as the data written.
 */
package com.torsatec.penblesdk.entity.packet;

import com.torsatec.penblesdk.utils.PkgUtils;
import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;

import java.nio.ByteBuffer;

public class LabelPacket extends BasePacket {
    private int type;
    private int index;
    private String name;
    /**
     * Used only as a threshold and never written. At 3 or more the index byte is included, and at
     * 9 or more the name width becomes 32 instead of 16.
     */
    private int length;

    public LabelPacket(int type, int index, String name, int length) {
        this.type = type;
        this.index = index;
        this.name = name;
        this.length = length;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = buildHeader();
        int lengthByte = bytes.length;
        if (bytes.length <= 0) {
            return bytes;
        }
        byte[] allbytes = new byte[255]; // 固定0xFF（255）大小
        try {
            System.arraycopy(bytes, 0, allbytes, 0, bytes.length);
            lengthByte = TntBleCommUtils.getInstance().writeLongValue(allbytes, lengthByte, 2L);
            lengthByte = TntBleCommUtils.getInstance().writeByte(allbytes, lengthByte, type);

            if (length >= 3) {
                lengthByte = TntBleCommUtils.getInstance().writeByte(allbytes, lengthByte, index);
            }

            // 名称补'0'或截断到16/32个字符
            if (name.length() < (length >= 9 ? 32 : 16)) {
                // For example, name "AB" with length 5 becomes "AB" plus 14 '0' characters. The
                // padded or cut name is stored back in the field.
                StringBuilder value = new StringBuilder();
                for (int i = 0; i < (length >= 9 ? 32 : 16) - name.length(); i++) {
                    value.append('0');
                }
                name = name + value.toString();
            } else if (name.length() > (length >= 9 ? 32 : 16)) {
                name = name.substring(0, length >= 9 ? 32 : 16);
            }
            // If the encoded name does not fit the remaining space, put throws
            // BufferOverflowException before writing. The catch only logs it, so the packet is
            // returned without the name.
            ByteBuffer wrap = ByteBuffer.wrap(allbytes, lengthByte, 255 - lengthByte);
            wrap.put(name.getBytes());
        } catch (Exception e) {
            TntBleLog.e(tag + ": ", e);
        }
        return PkgUtils.trimTrailingZeros(allbytes);
    }

    @Override
    public int getHeadType() {
        return 1;
    }

    @Override
    public int getCommandCode() {
        return 1;
    }
}
