/*
 * Uses one shared stateless instance to read fields at a byte offset, least significant byte
 * first.
 */
package com.lansalix.pen_sdk.utils;

/**
 * Little-endian field readers for reply packets.
 */
public class BleCommUtils {

    private static final BleCommUtils INSTANCE = new BleCommUtils();

    public static BleCommUtils getInstance() {
        return INSTANCE;
    }

    public int readInt8(byte[] bytes, int offset) {
        // Sign-extends, so the byte 0xFF reads as -1 here but as 255 through readUInt8.
        return bytes[offset];
    }

    public int readUInt8(byte[] bytes, int offset) {
        return bytes[offset] & 0xFF;
    }

    /**
     * Example: the bytes 0x34, 0x12 read as 0x1234. The caller must keep offset + 1 inside the
     * array.
     */
    public int readUInt16(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8;
    }

    public long readUInt32(byte[] bytes, int offset) {
        // Each byte is widened to long before shifting, so a top byte of 0xFF gives 4294967295
        // instead of a negative int.
        return ((long) (bytes[offset] & 0xFF))
                | ((long) (bytes[offset + 1] & 0xFF)) << 8
                | ((long) (bytes[offset + 2] & 0xFF)) << 16
                | ((long) (bytes[offset + 3] & 0xFF)) << 24;
    }
}
