/*
 * Builds Ogg pages by hand. addPacket queues a packet's lacing values and bytes, and flushPage
 * wraps the queue in a header with sequence number, granule position and checksum, then writes it.
 * Call create(), init(), putPkg() for each packet, then destroy(). A failed init leaves out null,
 * so the other calls do nothing.
 */
package com.torsatec.penblesdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes Opus packets (16 kHz, 20 ms each) into an Ogg Opus file (RFC 7845): an OpusHead page, an
 * OpusTags page, then audio pages of up to 50 packets; the last page carries end-of-stream.
 */
public class OggUtils {

    private static final int[] CRC_TABLE = new int[256];

    static {
        // The table for the page checksum, computed MSB-first without reflection, with one entry
        // per possible leading byte.
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04C11DB7 : r << 1;
            }
            CRC_TABLE[i] = r;
        }
    }

    /** Granule positions count 48 kHz samples; one 20 ms packet is 960 of them. */
    private static final int SAMPLES_PER_PACKET = 960;
    private static final int PACKETS_PER_PAGE = 50;

    private OutputStream out;
    /**
     * The stream serial written into every page header; it is taken from the clock when the
     * instance is built.
     */
    private final int serial = (int) System.nanoTime();
    private int pageSeq = 0;
    private long granule = 0;
    private final ByteArrayOutputStream pageData = new ByteArrayOutputStream();
    private final ByteArrayOutputStream segments = new ByteArrayOutputStream();
    private int packetsInPage = 0;

    private OggUtils() {
    }

    public static OggUtils create() {
        return new OggUtils();
    }

    /**
     * Opens {@code path} and writes the two header pages.
     */
    public void init(String path, int channelCount) {
        try {
            out = new FileOutputStream(path);
            byte[] head = new byte[19];
            System.arraycopy("OpusHead".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 8);
            // Version 1 and the channel count. Pre-skip, output gain and mapping family stay 0
            // from the new array.
            head[8] = 1;
            head[9] = (byte) channelCount;
            TntBleCommUtils.getInstance().writeUInt32(head, 12, 16000);
            addPacket(head, head.length);
            // Flag 0x02 marks the beginning of the stream; the tags packet then goes on its own
            // page.
            flushPage(0x02);
            byte[] vendor = "torsatec".getBytes(StandardCharsets.US_ASCII);
            // Magic, vendor length and vendor bytes, then a 4-byte user comment count left at 0.
            byte[] tags = new byte[8 + 4 + vendor.length + 4];
            System.arraycopy("OpusTags".getBytes(StandardCharsets.US_ASCII), 0, tags, 0, 8);
            TntBleCommUtils.getInstance().writeUInt32(tags, 8, vendor.length);
            System.arraycopy(vendor, 0, tags, 12, vendor.length);
            addPacket(tags, tags.length);
            flushPage(0);
        } catch (IOException e) {
            TntBleLog.e("OggUtils", e);
            out = null;
        }
    }

    /**
     * Adds one Opus packet of {@code length} bytes.
     */
    public void putPkg(byte[] data, int length) {
        if (out == null) {
            return;
        }
        try {
            // Counted before the packet is queued, so a page flushed right after covers it; after
            // 50 packets granule is 48000, one second.
            granule += SAMPLES_PER_PACKET;
            addPacket(data, length);
            if (++packetsInPage >= PACKETS_PER_PAGE) {
                flushPage(0);
            }
        } catch (IOException e) {
            TntBleLog.e("OggUtils", e);
        }
    }

    /**
     * Writes the last page (end of stream) and closes the file.
     */
    public void destroy() {
        if (out == null) {
            return;
        }
        try {
            flushPage(0x04);
            out.close();
        } catch (IOException e) {
            TntBleLog.e("OggUtils", e);
        }
        out = null;
    }

    private void addPacket(byte[] data, int length) throws IOException {
        int left = length;
        // lacing: 255-byte segments, ended by one shorter than 255 (0 when the length is a multiple)
        while (left >= 255) {
            segments.write(255);
            left -= 255;
        }
        // A 600-byte packet gives 255, 255, 90, and a 510-byte one gives 255, 255, 0; without the
        // trailing 0 the packet would run into the next one.
        segments.write(left);
        pageData.write(data, 0, length);
        // Flushes once more than 240 lacing values are queued, because the header stores their
        // count in a single byte.
        if (segments.size() > 240) {
            flushPage(0);
        }
    }

    private void flushPage(int headerType) throws IOException {
        byte[] seg = segments.toByteArray();
        byte[] body = pageData.toByteArray();
        byte[] page = new byte[27 + seg.length + body.length];
        System.arraycopy("OggS".getBytes(StandardCharsets.US_ASCII), 0, page, 0, 4);
        page[5] = (byte) headerType;
        // Header pages carry granule 0: the first has the 0x02 flag and the second is sequence 1.
        long pos = (headerType & 0x02) != 0 || pageSeq == 1 ? 0 : granule;
        for (int i = 0; i < 8; i++) {
            page[6 + i] = (byte) (pos >> (8 * i));
        }
        TntBleCommUtils codec = TntBleCommUtils.getInstance();
        codec.writeUInt32(page, 14, serial);
        codec.writeUInt32(page, 18, pageSeq++);
        page[26] = (byte) seg.length;
        System.arraycopy(seg, 0, page, 27, seg.length);
        System.arraycopy(body, 0, page, 27 + seg.length, body.length);
        // The checksum field at offset 22 is still zero from the new array while the sum runs, as
        // the format requires; the result is written into it afterwards.
        int crc = 0;
        for (byte b : page) {
            crc = (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ b) & 0xFF];
        }
        codec.writeUInt32(page, 22, crc & 0xFFFFFFFFL);
        out.write(page);
        segments.reset();
        pageData.reset();
        packetsInPage = 0;
    }
}
