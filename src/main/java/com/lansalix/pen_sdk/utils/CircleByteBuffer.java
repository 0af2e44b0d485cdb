/*
 * Keeps bytes in a circular array, where head indexes the oldest byte and size counts the stored
 * bytes, never more than buf.length. Every public method that touches them synchronizes on the
 * instance, and copyOut, which reads from head, is only called while that lock is held.
 */
package com.lansalix.pen_sdk.utils;

/**
 * A FIFO byte ring that grows when stored data would not fit. One thread may store while another
 * fetches.
 */
public class CircleByteBuffer {

    private byte[] buf;
    private int head;
    private int size;

    public CircleByteBuffer(int capacity) {
        // Capacity is at least 16, even for a smaller or negative request.
        buf = new byte[Math.max(capacity, 16)];
    }

    public synchronized void storeData(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        if (size + data.length > buf.length) {
            // Growth copies the stored bytes to the start of the new array, so head resets to 0;
            // the new length is double the old one or exactly what is needed, whichever is larger.
            byte[] bigger = new byte[Math.max(buf.length * 2, size + data.length)];
            copyOut(bigger, size);
            buf = bigger;
            head = 0;
        }
        // Example: with 16 slots, head 10 and size 4, storing 5 bytes puts 2 of them at 14..15 and
        // wraps the other 3 to 0..2.
        int tail = (head + size) % buf.length;
        int first = Math.min(data.length, buf.length - tail);
        System.arraycopy(data, 0, buf, tail, first);
        System.arraycopy(data, first, buf, 0, data.length - first);
        size += data.length;
    }

    /** The next n bytes, or null if fewer are buffered; a peek leaves them in the buffer. */
    public synchronized byte[] fetchData(int n, boolean peek) {
        // An n of 0 returns an empty array, and a negative n returns null.
        if (n < 0 || n > size) {
            return null;
        }
        byte[] out = new byte[n];
        copyOut(out, n);
        if (!peek) {
            head = (head + n) % buf.length;
            size -= n;
        }
        return out;
    }

    public byte[] fetchData(int n) {
        return fetchData(n, false);
    }

    public synchronized int getReadableBytes() {
        return size;
    }

    /**
     * Only the indexes are reset; old bytes stay in the array until they are overwritten.
     */
    public synchronized void clear() {
        head = 0;
        size = 0;
    }

    private void copyOut(byte[] dst, int n) {
        int first = Math.min(n, buf.length - head);
        System.arraycopy(buf, head, dst, 0, first);
        System.arraycopy(buf, 0, dst, first, n - first);
    }
}
