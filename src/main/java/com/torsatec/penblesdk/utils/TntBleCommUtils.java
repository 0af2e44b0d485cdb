/*
 * Reads and writes fixed-width packet fields in byte arrays, plus a hex dump. All readers go
 * through readInt, which assembles bytes from the highest address down. All writers go through
 * write, which stores the lowest byte first, so a value written with writeUIntN reads back with
 * readUIntN at the same offset. Writers return the next offset, so a packet can be built by
 * chaining calls. The many same-width aliases share these two paths.
 */
package com.torsatec.penblesdk.utils;

/**
 * Field codec of the BLE and Wi-Fi packets. Multi-byte values are little-endian and unsigned
 * unless the name says otherwise. Every writeX returns the offset just past what it wrote.
 */
public class TntBleCommUtils {

    private static final TntBleCommUtils instance = new TntBleCommUtils();
    /**
     * Upper-case digits, so bytesToHex output is upper case.
     */
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private TntBleCommUtils() {
    }

    public static TntBleCommUtils getInstance() {
        return instance;
    }

    /**
     * Reads an unsigned value of {@code bits} bits (a multiple of 8, at most 64).
     */
    public long readInt(int bits, byte[] data, int offset) {
        // Integer division: a bits value that is not a multiple of 8 is rounded down, for example
        // 12 reads one byte.
        int n = bits / 8;
        long value = 0;
        // Walks from the last byte to the first, shifting left each time, for example bytes 0x34
        // 0x12 give 0x1234, which is 4660.
        for (int i = n - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        // With 64 bits the top bit lands in the sign, so values at or above 2^63 come back
        // negative.
        return value;
    }

    public int readUInt8(byte[] data, int offset) {
        return data[offset] & 0xFF;
    }

    public int readUInt16(byte[] data, int offset) {
        // At most 0xFFFF, so the narrowing cast never changes the value.
        return (int) readInt(16, data, offset);
    }

    public int readUInt24(byte[] data, int offset) {
        // At most 0xFFFFFF, which still fits in an int.
        return (int) readInt(24, data, offset);
    }

    public long readUInt32(byte[] data, int offset) {
        return readInt(32, data, offset);
    }

    public long readInt64(byte[] data, int offset) {
        return readInt(64, data, offset);
    }

    /** A 4-byte field, the size {@link #longToBytes(long)} writes. */
    public long readLong(byte[] data, int offset) {
        return readUInt32(data, offset);
    }

    public int readShort(byte[] data, int offset) {
        return readUInt16(data, offset);
    }

    public int readByte(byte[] data, int offset) {
        return readUInt8(data, offset);
    }

    /** Command id of a type-1 reply: the u16 after the type byte. */
    public int readCmdType(byte[] data, int offset) {
        return readUInt16(data, offset);
    }

    public int readCommandId(byte[] data, int offset) {
        return readUInt16(data, offset);
    }

    public int getCommandId(byte[] data, int offset) {
        return readUInt16(data, offset);
    }

    /** Packet type: the first byte (1 reply, 2 file data, 4 rate test). */
    public int getMessageType(byte[] data, int offset) {
        return readUInt8(data, offset);
    }

    private int write(byte[] data, int offset, long value, int n) {
        for (int i = 0; i < n; i++) {
            // The cast keeps only the low 8 bits of each shift, so bits beyond n bytes are
            // dropped, for example 0x12345 written in 2 bytes gives 0x45 0x23.
            data[offset + i] = (byte) (value >> (8 * i));
        }
        return offset + n;
    }

    public int writeByte(byte[] data, int offset, int value) {
        return write(data, offset, value, 1);
    }

    public int writeShort(byte[] data, int offset, int value) {
        return write(data, offset, value, 2);
    }

    public int writeUInt8(byte[] data, int offset, long value) {
        return write(data, offset, value, 1);
    }

    public int writeUInt16(byte[] data, int offset, long value) {
        return write(data, offset, value, 2);
    }

    public int writeUInt24(byte[] data, int offset, long value) {
        return write(data, offset, value, 3);
    }

    public int writeUInt32(byte[] data, int offset, long value) {
        return write(data, offset, value, 4);
    }

    public int writeLongValue(byte[] data, int offset, long value) {
        return write(data, offset, value, 4);
    }

    /**
     * Allocates exactly n bytes, so the result holds just the field, in the same little-endian
     * layout as the writers.
     */
    private byte[] toBytes(long value, int n) {
        byte[] out = new byte[n];
        write(out, 0, value, n);
        return out;
    }

    public byte[] longToBytes(long value) {
        return toBytes(value, 4);
    }

    public byte[] intToBytes(int value) {
        // Two bytes, the same layout as shortToBytes.
        return toBytes(value, 2);
    }

    public byte[] intToOneByte(int value) {
        return toBytes(value, 1);
    }

    public byte[] intToThreeBytes(int value) {
        return toBytes(value, 3);
    }

    public byte[] shortToBytes(int value) {
        return toBytes(value, 2);
    }

    public String bytesToHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The shift sign-extends negative bytes, and the mask removes that, for example (byte)
            // 0xA5 gives "A5".
            sb.append(HEX[(b >> 4) & 0x0F]).append(HEX[b & 0x0F]);
        }
        return sb.toString();
    }
}
