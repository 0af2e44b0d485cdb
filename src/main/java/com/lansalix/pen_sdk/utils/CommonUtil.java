/*
 * Static conversions with no shared state; each one returns a new array or string.
 */
package com.lansalix.pen_sdk.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte helpers of the pen protocol.
 */
public class CommonUtil {

    /** Copies length bytes from off; the source is not changed. */
    public static byte[] subByte(byte[] b, int off, int length) {
        // An off or length out of range throws from System.arraycopy, and a negative length throws
        // when the array is created.
        byte[] b1 = new byte[length];
        System.arraycopy(b, off, b1, 0, length);
        return b1;
    }

    /** 16-bit little-endian PCM bytes to samples; an odd trailing byte is dropped. */
    public static short[] bytesToShort(byte[] bytes) {
        if (bytes == null) {
            return new short[0];
        }
        // Example: the bytes 0x01, 0x02 give the sample 0x0201, which is 513.
        short[] shorts = new short[bytes.length / 2];
        ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(shorts);
        return shorts;
    }

    /** Four bytes, least significant first, as an int. */
    public static int bytes2IntLittle(byte[] bytes) {
        // Needs at least four bytes and ignores any beyond them; 0x78, 0x56, 0x34, 0x12 give
        // 0x12345678.
        return (bytes[0] & 0xFF)
                | (bytes[1] & 0xFF) << 8
                | (bytes[2] & 0xFF) << 16
                | (bytes[3] & 0xFF) << 24;
    }

    /** Hex text (lowercase) of the string's bytes in the platform charset. */
    public static String strTo16(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // For non-ASCII text the result depends on the default charset; "A" gives "41" in any
        // ASCII-compatible charset.
        for (byte b : s.getBytes()) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
