/*
 * This recorder answers only TEST UNIT READY, REQUEST SENSE, INQUIRY, READ CAPACITY(10), READ(10)
 * and WRITE(10); every other SCSI opcode fails with status 1, so the app's libaums must reach the
 * volume through these commands alone.
 */
package com.mivenix.farosh.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.github.mjdev.libaums.driver.file.FileBlockDeviceDriver;
import com.github.mjdev.libaums.fs.FileSystemFactory;
import com.mivenix.lame.LameEncode;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for a voice recorder plugged into the phone over USB (OTG): a USB mass-storage device
 * (bulk-only transport, SCSI) whose FAT32 volume holds its recordings (.OGG Opus, .WAV, .MP3).
 * The volume is built at test time in an image file and its blocks are read and written through
 * libaums' own {@code FileBlockDeviceDriver}; the app reaches them through Robolectric's
 * UsbManager, with {@link UsbRecorderConnection} handing each bulk transfer to {@link #bulkOut} /
 * {@link #bulkIn}, so the app's libaums reads the volume with its own FAT32 classes.
 * {@link #attach()} / {@link #detach()} add or remove the device and send the system's broadcasts.
 */
public final class UsbRecorder {
    private static final int SECTOR = 512;
    private static final int RESERVED = 32;
    private static final int FATS = 2;
    /** Enough clusters of one sector for the volume to be a FAT32 one (at least 65525). */
    private static final int CLUSTERS = 65536;
    private static final int FAT_SECTORS = ((CLUSTERS + 2) * 4 + SECTOR - 1) / SECTOR;
    private static final int DATA_START = RESERVED + FATS * FAT_SECTORS;
    private static final int TOTAL_SECTORS = DATA_START + CLUSTERS;

    /** The recorder a connection opened by the app talks to. */
    static volatile UsbRecorder current;

    private static final class Entry {
        final String name;
        final long createdAt;
        final byte[] data;
        final List<Entry> children;
        int cluster;

        Entry(String name, long createdAt, byte[] data, List<Entry> children) {
            this.name = name;
            this.createdAt = createdAt;
            this.data = data;
            this.children = children;
        }
    }

    private final String productName;
    private final String serial;
    private final Entry root = new Entry("", 0, null, new ArrayList<>());
    private final Map<String, Entry> folders = new LinkedHashMap<>();
    private final File image;
    private FileBlockDeviceDriver blocks;
    private UsbDevice device;
    private final ArrayDeque<Byte> dataIn = new ArrayDeque<>();
    private byte[] statusIn;
    private byte[] pendingWriteCbw;
    private ByteArrayOutputStream pendingWrite;

    public UsbRecorder(File image, String productName, String serial) {
        this.image = image;
        this.productName = productName;
        this.serial = serial;
    }

    /** Adds a recording (an 8.3 name) in a folder of the root ("" = the root itself), created at that time. */
    public synchronized UsbRecorder add(String folder, String name, long createdAt, byte[] data) {
        Entry parent = root;
        if (!folder.isEmpty()) {
            parent = folders.get(folder);
            if (parent == null) {
                parent = new Entry(folder, createdAt, null, new ArrayList<>());
                folders.put(folder, parent);
                root.children.add(parent);
            }
        }
        parent.children.add(new Entry(name, createdAt, data, null));
        return this;
    }

    /** Plugs the recorder in: the volume is written, the device listed with permission granted, and the attach broadcast sent. */
    public synchronized UsbDevice attach() throws IOException {
        if (blocks == null) {
            format();
        }
        current = this;
        device = usbDevice();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
        return device;
    }

    /** Pulls the recorder out: it leaves the device list and the detach broadcast is sent. */
    public synchronized void detach() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).removeUsbDevice(device);
        current = null;
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, device));
    }

    private UsbDevice usbDevice() {
        UsbEndpoint in = new UsbEndpoint(0x81, 2, 512, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, 2, 512, 0);
        // mass storage, SCSI transparent command set, bulk-only transport
        UsbInterface storage = new UsbInterface(0, 0, "storage", 8, 6, 80);
        storage.setEndpoints(new Parcelable[]{in, out});
        UsbConfiguration configuration = new UsbConfiguration(1, "recorder", 0x80, 50);
        configuration.setInterfaces(new Parcelable[]{storage});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1234, 0x5678, 0, 0, 0, "Recorder",
                productName, "1.0", new UsbConfiguration[]{configuration}, serial,
                false, false, false, false, false)
                .build(new IUsbSerialReader.Default() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    // ---------------------------------------------------------------- bulk-only transport (SCSI)

    /** A transfer from the phone: a command block wrapper, or the data of a WRITE(10). */
    synchronized int bulkOut(byte[] buffer, int offset, int length) {
        try {
            if (pendingWrite != null) {
                pendingWrite.write(buffer, offset, length);
                ByteBuffer cbw = ByteBuffer.wrap(pendingWriteCbw).order(ByteOrder.LITTLE_ENDIAN);
                if (pendingWrite.size() >= cbw.getInt(8)) {
                    ByteBuffer data = ByteBuffer.wrap(pendingWrite.toByteArray());
                    pendingWrite = null;
                    blocks.write(ByteBuffer.wrap(pendingWriteCbw).order(ByteOrder.BIG_ENDIAN).getInt(17), data);
                    statusIn = status(cbw.getInt(4), 0, 0);
                }
                return length;
            }
            ByteBuffer cbw = ByteBuffer.wrap(buffer, offset, length).slice().order(ByteOrder.LITTLE_ENDIAN);
            // A wrapper of 31 or more bytes with the right signature is accepted here, while the
            // USB mass-storage bulk-only spec counts only a wrapper of exactly 31 bytes as valid.
            if (length < 31 || cbw.getInt(0) != 0x43425355) {
                return -1;
            }
            command(cbw);
            return length;
        } catch (IOException e) {
            return -1;
        }
    }

    /** A transfer to the phone: the data of the last command, then its status wrapper. */
    synchronized int bulkIn(byte[] buffer, int offset, int length) {
        int n = 0;
        if (!dataIn.isEmpty()) {
            while (n < length && !dataIn.isEmpty()) {
                buffer[offset + n++] = dataIn.poll();
            }
            return n;
        }
        if (statusIn == null) {
            return -1;
        }
        n = Math.min(length, statusIn.length);
        System.arraycopy(statusIn, 0, buffer, offset, n);
        statusIn = null;
        return n;
    }

    private void command(ByteBuffer cbw) throws IOException {
        int tag = cbw.getInt(4);
        int expected = cbw.getInt(8);
        ByteBuffer cb = ((ByteBuffer) cbw.position(15)).slice().order(ByteOrder.BIG_ENDIAN);
        byte[] reply = new byte[0];
        int result = 0;
        switch (cb.get(0) & 0xff) {
            case 0x00: // TEST UNIT READY
                break;
            // The sense data in this stub is always fixed-format with sense key zero (no sense),
            // whatever command failed before, unlike a SCSI device, which reports the sense of the
            // last failed command.
            case 0x03: // REQUEST SENSE
                reply = new byte[18];
                reply[0] = 0x70;
                reply[7] = 10;
                break;
            case 0x12: { // INQUIRY: a removable direct-access device
                reply = new byte[36];
                reply[1] = (byte) 0x80;
                reply[2] = 2;
                reply[3] = 2;
                reply[4] = 31;
                // Only the vendor field is filled, so the product and revision fields stay zero
                // bytes, whereas SCSI INQUIRY data pads these ASCII fields with spaces.
                byte[] text = "RECORDER".getBytes(StandardCharsets.US_ASCII);
                System.arraycopy(text, 0, reply, 8, text.length);
                break;
            }
            case 0x25: // READ CAPACITY(10): last block address and block length
                reply = ByteBuffer.allocate(8).putInt(TOTAL_SECTORS - 1).putInt(SECTOR).array();
                break;
            case 0x28: { // READ(10)
                long lba = cb.getInt(2) & 0xffffffffL;
                int count = cb.getShort(7) & 0xffff;
                ByteBuffer data = ByteBuffer.allocate(count * SECTOR);
                blocks.read(lba, data);
                reply = data.array();
                break;
            }
            // The amount of data taken for a write is the wrapper's transfer length read at 672;
            // the block count in the command block is never read here, while a SCSI device writes
            // exactly the blocks that count names.
            case 0x2a: // WRITE(10): the data follows in the next transfers
                pendingWriteCbw = new byte[31];
                cbw.position(0);
                cbw.get(pendingWriteCbw);
                pendingWrite = new ByteArrayOutputStream();
                return;
            default:
                // Unknown commands fail with no sense set, so a REQUEST SENSE that follows them
                // still reports no sense in this stub, where a SCSI device would report an illegal
                // request.
                result = 1;
        }
        int sent = Math.min(expected, reply.length);
        for (int i = 0; i < sent; i++) {
            dataIn.add(reply[i]);
        }
        statusIn = status(tag, expected - sent, result);
    }

    private static byte[] status(int tag, int residue, int result) {
        return ByteBuffer.allocate(13).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(0x53425355).putInt(tag).putInt(residue).put((byte) result).array();
    }

    // ---------------------------------------------------------------- the FAT32 volume

    private void format() throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(image, "rw")) {
            file.setLength((long) TOTAL_SECTORS * SECTOR);
        }
        blocks = new FileBlockDeviceDriver(image);
        blocks.init();
        int[] next = {2};
        allocate(root, next);
        ByteBuffer fat = ByteBuffer.allocate(FAT_SECTORS * SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        fat.putInt(0, 0x0ffffff8).putInt(4, 0x0fffffff);
        writeContent(root, null, fat);
        for (int i = 0; i < FATS; i++) {
            blocks.write(RESERVED + (long) i * FAT_SECTORS, ByteBuffer.wrap(fat.array()));
        }
        ByteBuffer boot = bootSector();
        blocks.write(0, boot);
        blocks.write(6, ByteBuffer.wrap(boot.array()));
        ByteBuffer info = ByteBuffer.allocate(SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        info.putInt(0, 0x41615252).putInt(484, 0x61417272).putInt(488, CLUSTERS + 2 - next[0])
                .putInt(492, next[0]).putInt(508, 0xaa550000);
        blocks.write(1, info);
    }

    private ByteBuffer bootSector() {
        ByteBuffer b = ByteBuffer.allocate(SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        b.put(0, (byte) 0xeb).put(1, (byte) 0x58).put(2, (byte) 0x90);
        put(b, 3, "MSWIN4.1");
        b.putShort(11, (short) SECTOR).put(13, (byte) 1).putShort(14, (short) RESERVED).put(16, (byte) FATS);
        b.put(21, (byte) 0xf8).putShort(24, (short) 32).putShort(26, (short) 64);
        b.putInt(32, TOTAL_SECTORS).putInt(36, FAT_SECTORS).putInt(44, 2).putShort(48, (short) 1).putShort(50, (short) 6);
        b.put(64, (byte) 0x80).put(66, (byte) 0x29).putInt(67, 0x20261214);
        put(b, 71, "RECORDER   ");
        put(b, 82, "FAT32   ");
        b.put(510, (byte) 0x55).put(511, (byte) 0xaa);
        return b;
    }

    /** Gives every folder and file its run of clusters, parents before children. */
    private static void allocate(Entry entry, int[] next) {
        entry.cluster = next[0];
        next[0] += clusters(content(entry));
        if (entry.children != null) {
            for (Entry child : entry.children) {
                allocate(child, next);
            }
        }
    }

    private static int content(Entry entry) {
        if (entry.children == null) {
            return entry.data.length;
        }
        return (entry.children.size() + (entry.name.isEmpty() ? 0 : 2)) * 32;
    }

    private static int clusters(int bytes) {
        return Math.max(1, (bytes + SECTOR - 1) / SECTOR);
    }

    private void writeContent(Entry entry, Entry parent, ByteBuffer fat) throws IOException {
        int count = clusters(content(entry));
        for (int i = 0; i < count; i++) {
            int c = entry.cluster + i;
            fat.putInt(c * 4, i == count - 1 ? 0x0fffffff : c + 1);
        }
        ByteBuffer data = ByteBuffer.allocate(count * SECTOR).order(ByteOrder.LITTLE_ENDIAN);
        if (entry.children == null) {
            data.put(entry.data);
        } else {
            if (parent != null) {
                dirEntry(data, ".", entry.cluster, 0, entry.createdAt, true);
                dirEntry(data, "..", parent == root ? 0 : parent.cluster, 0, entry.createdAt, true);
            }
            for (Entry child : entry.children) {
                dirEntry(data, child.name, child.cluster, child.children == null ? child.data.length : 0,
                        child.createdAt, child.children != null);
                writeContent(child, entry, fat);
            }
        }
        data.position(0);
        blocks.write(DATA_START + entry.cluster - 2, data);
    }

    private static void dirEntry(ByteBuffer dir, String name, int cluster, int size, long createdAt, boolean folder) {
        int at = dir.position();
        byte[] raw = "           ".getBytes(StandardCharsets.US_ASCII);
        if (name.startsWith(".")) {
            System.arraycopy(name.getBytes(StandardCharsets.US_ASCII), 0, raw, 0, name.length());
        } else {
            int dot = name.lastIndexOf('.');
            String base = dot < 0 ? name : name.substring(0, dot);
            String ext = dot < 0 ? "" : name.substring(dot + 1);
            System.arraycopy(base.getBytes(StandardCharsets.US_ASCII), 0, raw, 0, Math.min(8, base.length()));
            System.arraycopy(ext.getBytes(StandardCharsets.US_ASCII), 0, raw, 8, Math.min(3, ext.length()));
        }
        dir.put(raw);
        dir.put(at + 11, (byte) (folder ? 0x10 : 0x20));
        Calendar time = Calendar.getInstance(FileSystemFactory.getTimeZone());
        time.setTimeInMillis(createdAt);
        short fatTime = (short) (time.get(Calendar.HOUR_OF_DAY) << 11 | time.get(Calendar.MINUTE) << 5
                | time.get(Calendar.SECOND) / 2);
        short fatDate = (short) ((time.get(Calendar.YEAR) - 1980) << 9 | (time.get(Calendar.MONTH) + 1) << 5
                | time.get(Calendar.DAY_OF_MONTH));
        dir.putShort(at + 14, fatTime).putShort(at + 16, fatDate).putShort(at + 18, fatDate);
        dir.putShort(at + 20, (short) (cluster >>> 16)).putShort(at + 22, fatTime).putShort(at + 24, fatDate);
        dir.putShort(at + 26, (short) cluster).putInt(at + 28, size);
        dir.position(at + 32);
    }

    private static void put(ByteBuffer b, int at, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < bytes.length; i++) {
            b.put(at + i, bytes[i]);
        }
    }

    // ---------------------------------------------------------------- recordings as the recorder writes them

    /** A sine tone, 16-bit samples at the given rate and channel count (interleaved). */
    public static short[] tone(int hz, int millis, int rate, int channels) {
        int frames = rate * millis / 1000;
        short[] pcm = new short[frames * channels];
        for (int i = 0; i < frames; i++) {
            short s = (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
            for (int c = 0; c < channels; c++) {
                pcm[i * channels + c] = s;
            }
        }
        return pcm;
    }

    /** A RIFF/WAVE file of 16-bit PCM. */
    public static byte[] wav(short[] pcm, int rate, int channels) {
        ByteBuffer b = ByteBuffer.allocate(44 + pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        put(b, 0, "RIFF");
        b.putInt(4, 36 + pcm.length * 2);
        put(b, 8, "WAVEfmt ");
        b.putInt(16, 16).putShort(20, (short) 1).putShort(22, (short) channels).putInt(24, rate)
                .putInt(28, rate * channels * 2).putShort(32, (short) (channels * 2)).putShort(34, (short) 16);
        put(b, 36, "data");
        b.putInt(40, pcm.length * 2);
        b.position(44);
        for (short s : pcm) {
            b.putShort(s);
        }
        return b.array();
    }

    /** An MP3 of mono 16-bit PCM, encoded with the LAME library the app uses. */
    public static byte[] mp3(short[] pcm, int rate) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        LameEncode.init(rate, 1, 32, 2);
        for (int i = 0; i < pcm.length; i += 1152) {
            short[] part = java.util.Arrays.copyOfRange(pcm, i, Math.min(pcm.length, i + 1152));
            int n = LameEncode.encoder(part, buffer, part.length);
            out.write(buffer, 0, Math.max(0, n));
        }
        out.write(buffer, 0, Math.max(0, LameEncode.flush(buffer)));
        return out.toByteArray();
    }

    /** An Ogg Opus file of 16 kHz mono 16-bit PCM in 20 ms frames, one packet a page. */
    public static byte[] oggOpus(short[] pcm) throws Exception {
        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_AUDIO);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteBuffer head = ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN);
        put(head, 0, "OpusHead");
        head.put(8, (byte) 1).put(9, (byte) 1).putShort(10, (short) 312).putInt(12, 16000);
        int[] sequence = {0};
        page(out, head.array(), 2, 0, sequence);
        ByteBuffer tags = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN);
        put(tags, 0, "OpusTags");
        tags.putInt(8, 4);
        put(tags, 12, "test");
        page(out, tags.array(), 0, 0, sequence);
        byte[] packet = new byte[1275];
        long granule = 0;
        for (int i = 0; i + 320 <= pcm.length; i += 320) {
            int n = encoder.encode(pcm, i, 320, packet, 0, packet.length);
            granule += 960;
            page(out, java.util.Arrays.copyOf(packet, n), i + 640 > pcm.length ? 4 : 0, granule, sequence);
        }
        return out.toByteArray();
    }

    private static void page(ByteArrayOutputStream out, byte[] packet, int flags, long granule, int[] sequence) {
        int lacing = packet.length / 255 + 1;
        ByteBuffer p = ByteBuffer.allocate(27 + lacing + packet.length).order(ByteOrder.LITTLE_ENDIAN);
        put(p, 0, "OggS");
        p.put(5, (byte) flags).putLong(6, granule).putInt(14, 0x4f54470a).putInt(18, sequence[0]++);
        p.put(26, (byte) lacing);
        for (int i = 0; i < lacing; i++) {
            p.put(27 + i, (byte) (i < lacing - 1 ? 255 : packet.length % 255));
        }
        p.position(27 + lacing);
        p.put(packet);
        byte[] bytes = p.array();
        int crc = 0;
        for (byte value : bytes) {
            crc ^= (value & 0xff) << 24;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04c11db7 : crc << 1;
            }
        }
        p.putInt(22, crc);
        out.write(bytes, 0, bytes.length);
    }
}
