package com.lansalix.host;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import com.actions.asc.jni.ASCDecoder;
import com.lansalix.pen_sdk.enums.CommandCode;
import com.lansalix.pen_sdk.enums.ErrorCode;
import com.mivenix.farosh.hosts.GattRelay;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A recorder pen played through Robolectric's Bluetooth shadows. It advertises serial, bound flag
 * and user id, offers the command (fff9: fffa/fffb), audio (fff3: fff5), file (fffC: fffE, or
 * fff6: fff8 for the "2837" kind) and OTA (fff0: fff1/fff2) services, answers each command frame
 * from the state it keeps, and streams audio and file frames it encodes from the PCM it holds.
 */
public class PenStandIn implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {

    /** How the pen encodes audio: MP2 (CX RV100), the ASC frame layout ("2837" RV100, i03+). */
    public enum Kind { MP2, ASC }

    public static final UUID CMD_SERVICE = uuid("fff9");
    public static final UUID CMD_WRITE = uuid("fffa");
    public static final UUID CMD_NOTIFY = uuid("fffb");
    public static final UUID AUDIO_SERVICE = uuid("fff3");
    public static final UUID AUDIO_NOTIFY = uuid("fff5");
    public static final UUID FILE_SERVICE = uuid("fffc");
    public static final UUID FILE_NOTIFY = uuid("fffe");
    public static final UUID FILE_SERVICE_2837 = uuid("fff6");
    public static final UUID FILE_NOTIFY_2837 = uuid("fff8");
    public static final UUID OTA_SERVICE = uuid("fff0");
    public static final UUID OTA_WRITE = uuid("fff1");
    public static final UUID OTA_NOTIFY = uuid("fff2");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Frame magics, as the SDK writes them. */
    private static final byte[] FIRST = hex(Long.toHexString(107105435790640L));
    private static final byte[] LAST = hex(Long.toHexString(107105435790641L));
    private static final int FRAME = 180;
    public static final int SAMPLE_RATE = 16000;

    public final BluetoothDevice device;
    public final String name;
    public final Kind kind;
    private final byte[] serial;
    private final boolean twoEightThreeSeven;

    // ----- state the pen keeps
    public volatile boolean bound;
    public volatile long boundUserId;
    public volatile boolean recording;
    public volatile long sessionId = 1_700_000_000L;
    public volatile int battery = 80;
    public volatile boolean charging;
    public volatile long freeKb = 3_000_000;
    public volatile long totalKb = 8_000_000;
    public volatile int firmwareVersion = 0x010203;
    public volatile String firmwareText = "1.2.3";
    public volatile long syncedTime;
    /** When the app set the clock (ms); the pen's clock runs on from syncedTime. */
    private volatile long syncedAt;
    /** The zone as the pen keeps and sends it: UTC offset in hours + 11 (11 = UTC). */
    public volatile int syncedZone = 11;
    public final short[] pcm;
    public final Map<Long, String> recordings = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every command frame the app wrote, in order. */
    public final List<byte[]> requests = new CopyOnWriteArrayList<>();
    /** The firmware the OTA service received. */
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    private int firmwareLength;
    private final List<BluetoothGatt> gatts = new ArrayList<>();

    public PenStandIn(String mac, String name, Kind kind, boolean twoEightThreeSeven, String serialHex) {
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        this.name = name;
        this.kind = kind;
        this.twoEightThreeSeven = twoEightThreeSeven;
        this.serial = hex(serialHex);
        this.pcm = tone(SAMPLE_RATE);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    private static short[] tone(int n) {
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            s[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE));
        }
        return s;
    }

    // ------------------------------------------------------------------------------ advertising

    /**
     * The advertising record. The "2837" kind carries its marker followed by serial (9 bytes),
     * bound flag and user id; the others carry serial (4 bytes) at bytes 19..22, the bound flag at
     * 23 and the user id (big-endian) at 24..27.
     */
    public byte[] advertRecord() {
        ByteBuffer b = ByteBuffer.allocate(62);
        b.put(new byte[]{2, 1, 6});
        if (twoEightThreeSeven) {
            byte[] marker = hex("ff000002bf02045632000009");
            b.put((byte) (marker.length + serial.length + 5)).put(marker).put(serial)
                    .put((byte) (bound ? 1 : 0)).putInt((int) boundUserId);
        } else {
            b.put((byte) 24).put((byte) 0xff).put(new byte[]{0x00, 0x00});
            b.put(new byte[12]).put(serial, 0, 4).put((byte) (bound ? 1 : 0)).putInt((int) boundUserId);
        }
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        byte[] out = new byte[b.position()];
        b.flip();
        b.get(out);
        return out;
    }

    /** Puts the advert in the scanner; it is reported to scans started afterwards. */
    public void advertise() {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertRecord()), -50, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    // ------------------------------------------------------------------------------- GATT side

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = shadowOf(gatt);
        service(sg, CMD_SERVICE, CMD_WRITE, CMD_NOTIFY);
        service(sg, AUDIO_SERVICE, null, AUDIO_NOTIFY);
        service(sg, twoEightThreeSeven ? FILE_SERVICE_2837 : FILE_SERVICE, null, twoEightThreeSeven ? FILE_NOTIFY_2837 : FILE_NOTIFY);
        service(sg, OTA_SERVICE, OTA_WRITE, OTA_NOTIFY);
        sg.setGattCallback(new Relay(gatt, sg.getGattCallback()));
        synchronized (gatts) {
            gatts.add(gatt);
        }
        gatt.connect();
    }

    private static void service(ShadowBluetoothGatt sg, UUID serviceId, UUID writeId, UUID notifyId) {
        BluetoothGattService s = new BluetoothGattService(serviceId, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        if (writeId != null) {
            s.addCharacteristic(new BluetoothGattCharacteristic(writeId,
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notifyId,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(n);
        sg.addDiscoverableService(s);
        sg.allowCharacteristicNotification(n);
    }

    /** The latest link the app opened, for tests that drop it. */
    public BluetoothGatt lastGatt() {
        synchronized (gatts) {
            return gatts.isEmpty() ? null : gatts.get(gatts.size() - 1);
        }
    }

    /**
     * The relay between the shadow gatt and the app: the pen sees each write and answers it. Its
     * OTA notifications reach the app only once the app enabled them in their descriptor.
     */
    private class Relay extends GattRelay {
        private volatile boolean otaNotifying;

        Relay(BluetoothGatt gatt, BluetoothGattCallback app) {
            super(gatt, app);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            if (OTA_NOTIFY.equals(d.getCharacteristic().getUuid())) {
                otaNotifying = Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, d.getValue());
            }
            super.onDescriptorWrite(g, d, status);
        }

        @Override
        public void notify(UUID serviceId, UUID charId, byte[] value) {
            if (!OTA_NOTIFY.equals(charId) || otaNotifying) {
                super.notify(serviceId, charId, value);
            }
        }

        @Override
        protected void written(UUID charId, byte[] value) {
            if (CMD_WRITE.equals(charId)) {
                requests.add(value);
                onCommand(this, value);
            } else if (OTA_WRITE.equals(charId)) {
                onOta(this, value);
            }
        }
    }

    // --------------------------------------------------------------------------- command side

    private static int code(CommandCode c) {
        return c.getValue();
    }

    private void onCommand(Relay link, byte[] frame) {
        if (frame.length < 9) {
            return;
        }
        int code = frame[8] & 0xFF;
        ByteBuffer data = ByteBuffer.wrap(frame, 9, frame.length - 9).slice().order(ByteOrder.LITTLE_ENDIAN);
        if (code == code(CommandCode.BIND_DEVICE_FLAG)) {
            long user = data.getInt() & 0xFFFFFFFFL;
            if (bound && boundUserId != user) {
                reply(link, code, ErrorCode.BIND_FAIL.getValue(), new byte[0]);
                return;
            }
            bound = true;
            boundUserId = user;
            reply(link, code, 0, new byte[0]);
        } else if (code == code(CommandCode.UNBIND_DEVICE_FLAG)) {
            bound = false;
            boundUserId = 0;
            reply(link, code, 0, new byte[0]);
        } else if (code == code(CommandCode.DEVICE_STATUS_AND_MESSAGE_FLAG)) {
            String json = "{\"data\":{\"battery\":" + battery + ",\"bound\":" + (bound ? 1 : 0)
                    + ",\"charging\":" + (charging ? 1 : 0) + ",\"storage\":" + totalKb
                    + ",\"available_storage\":" + freeKb + ",\"recording\":" + (recording ? 1 : 0)
                    + ",\"sn\":\"" + hexText(serial) + "\",\"firm_ver\":\"" + firmwareText
                    + "\",\"time_zone\":" + syncedZone + ",\"lang\":\"zh\",\"audio_channel\":1}}";
            reply(link, code, 0, json.getBytes(StandardCharsets.UTF_8));
        } else if (code == code(CommandCode.DEVICE_STATUS_FLAG)) {
            reply(link, code, 0, new byte[]{(byte) (recording ? 1 : 0), (byte) (charging ? 1 : 0), (byte) (bound ? 1 : 0), 0, 0});
        } else if (code == code(CommandCode.GET_BATTERY_FLAG)) {
            reply(link, code, 0, new byte[]{(byte) battery, (byte) (charging ? 1 : 0)});
        } else if (code == code(CommandCode.GET_STORAGE_FLAG)) {
            reply(link, code, 0, le((int) freeKb, (int) totalKb));
        } else if (code == code(CommandCode.GET_TIMEZONE_FLAG)) {
            byte[] p = ByteBuffer.allocate(5).order(ByteOrder.LITTLE_ENDIAN).putInt((int) syncedTime).put((byte) syncedZone).array();
            reply(link, code, 0, p);
        } else if (code == code(CommandCode.SYNC_TIME_FLAG)) {
            syncedTime = data.getInt() & 0xFFFFFFFFL;
            syncedZone = data.get();
            syncedAt = System.currentTimeMillis();
            reply(link, code, 0, new byte[0]);
        } else if (code == code(CommandCode.GET_FIRMWARE_VERSION_FLAG)) {
            reply(link, code, 0, le(firmwareVersion));
        } else if (code == code(CommandCode.START_RECORD_FLAG)) {
            if (recording) {
                reply(link, code, ErrorCode.RECORDING_CODE.getValue(), new byte[0]);
                return;
            }
            recording = true;
            // a session is named after the pen's clock at its start
            sessionId = syncedTime + (System.currentTimeMillis() - syncedAt) / 1000;
            reply(link, code, 0, le((int) sessionId));
            streamAudio(link);
        } else if (code == code(CommandCode.STOP_RECORD_FLAG)) {
            recording = false;
            reply(link, code, 0, new byte[0]);
        } else if (code == code(CommandCode.GET_RECORD_LIST_FLAG)) {
            StringBuilder json = new StringBuilder("{\"data\":[");
            synchronized (recordings) {
                int i = 0;
                for (Map.Entry<Long, String> e : recordings.entrySet()) {
                    json.append(i++ == 0 ? "" : ",").append("{\"id\":").append(e.getKey())
                            .append(",\"name\":\"").append(e.getValue()).append("\",\"size\":")
                            .append(encoded().length).append(",\"duration\":").append(pcm.length / SAMPLE_RATE).append('}');
                }
            }
            reply(link, code, 0, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
        } else if (code == code(CommandCode.SYNC_RECORD_FOR_ID_FLAG)) {
            long id = data.getInt() & 0xFFFFFFFFL;
            long offset = data.getInt() & 0xFFFFFFFFL;
            sendFile(link, code, recordings.containsKey(id), id, offset);
        } else if (code == code(CommandCode.SYNC_RECORD_FLAG)) {
            long offset = data.getInt() & 0xFFFFFFFFL;
            data.getShort();
            String fileName = new String(rest(data), StandardCharsets.UTF_8);
            Long id = idOf(fileName);
            sendFile(link, code, id != null, id == null ? 0 : id, offset);
        } else if (code == code(CommandCode.DELETE_FILE_FLAG)) {
            long id = data.getInt() & 0xFFFFFFFFL;
            reply(link, code, recordings.remove(id) != null ? 0 : ErrorCode.NOT_VALID_CODE.getValue(), new byte[0]);
        } else if (code == code(CommandCode.DELETE_FILE_BY_NAME_FLAG)) {
            Long id = idOf(new String(rest(data), StandardCharsets.UTF_8));
            reply(link, code, id != null && recordings.remove(id) != null ? 0 : ErrorCode.NOT_VALID_CODE.getValue(), new byte[0]);
        } else {
            // OTA mode, USB mode, reset, stop sync: accepted.
            reply(link, code, 0, new byte[0]);
        }
    }

    private Long idOf(String fileName) {
        synchronized (recordings) {
            for (Map.Entry<Long, String> e : recordings.entrySet()) {
                if (e.getValue().equals(fileName)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private static byte[] rest(ByteBuffer b) {
        byte[] r = new byte[b.remaining()];
        b.get(r);
        return r;
    }

    private static byte[] le(int... values) {
        ByteBuffer b = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values) {
            b.putInt(v);
        }
        return b.array();
    }

    /** A reply: 00 01, first magic, code, status, payload, last magic; cut into FRAME-byte notifications. */
    private void reply(Relay link, int code, int status, byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(1);
        out.write(FIRST, 0, FIRST.length);
        out.write(code);
        out.write(status);
        out.write(payload, 0, payload.length);
        out.write(LAST, 0, LAST.length);
        for (byte[] f : split(out.toByteArray())) {
            link.notify(CMD_SERVICE, CMD_NOTIFY, f);
        }
    }

    private static List<byte[]> split(byte[] all) {
        List<byte[]> frames = new ArrayList<>();
        for (int off = 0; off < all.length; off += FRAME) {
            byte[] f = new byte[Math.min(FRAME, all.length - off)];
            System.arraycopy(all, off, f, 0, f.length);
            frames.add(f);
        }
        return frames;
    }

    /** While recording, the held PCM is heard once more and streamed live again. */
    public void hearAgain() {
        if (recording) {
            streamAudio((Relay) shadowOf(lastGatt()).getGattCallback());
        }
    }

    /** The pen's own stop button. */
    public void pressStop() {
        recording = false;
        BluetoothGatt g = lastGatt();
        Relay link = (Relay) shadowOf(g).getGattCallback();
        reply(link, code(CommandCode.STOP_RECORD_BY_USER_FLAG), 0, new byte[0]);
    }

    // ------------------------------------------------------------------------------ audio/file

    private byte[] encodedCache;

    /** The held PCM in the pen's codec. */
    public synchronized byte[] encoded() {
        if (encodedCache == null) {
            encodedCache = kind == Kind.MP2 ? mp2(pcm) : asc(pcm);
        }
        return encodedCache;
    }

    /** Live audio: a first frame with the session id, then the codec data in FRAME-byte pieces. */
    private void streamAudio(Relay link) {
        byte[] codec = encoded();
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        first.write(0);
        first.write(1);
        first.write(FIRST, 0, FIRST.length);
        first.write(le((int) sessionId), 0, 4);
        int head = Math.min(FRAME - 12, codec.length);
        first.write(codec, 0, head);
        link.notify(AUDIO_SERVICE, AUDIO_NOTIFY, first.toByteArray());
        byte[] restBytes = new byte[codec.length - head];
        System.arraycopy(codec, head, restBytes, 0, restBytes.length);
        for (byte[] f : split(restBytes)) {
            link.notify(AUDIO_SERVICE, AUDIO_NOTIFY, f);
        }
    }

    /** A recording: 16-byte header (00 01, first magic, id, size), codec data, then the last magic. */
    private void sendFile(Relay link, int code, boolean known, long id, long offset) {
        if (!known) {
            reply(link, code, ErrorCode.NOT_VALID_CODE.getValue(), new byte[0]);
            return;
        }
        reply(link, code, 0, new byte[0]);
        byte[] codec = encoded();
        UUID service = twoEightThreeSeven ? FILE_SERVICE_2837 : FILE_SERVICE;
        UUID notify = twoEightThreeSeven ? FILE_NOTIFY_2837 : FILE_NOTIFY;
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        first.write(0);
        first.write(1);
        first.write(FIRST, 0, FIRST.length);
        first.write(le((int) id, codec.length), 0, 8);
        int head = Math.min(FRAME - 16, codec.length);
        first.write(codec, 0, head);
        link.notify(service, notify, first.toByteArray());
        byte[] restBytes = new byte[codec.length - head];
        System.arraycopy(codec, head, restBytes, 0, restBytes.length);
        for (byte[] f : split(restBytes)) {
            link.notify(service, notify, f);
        }
        link.notify(service, notify, LAST.clone());
    }

    /** The ASC frame layout the stand-in decoder reads: head word, then FRAME_WORDS samples. */
    public static byte[] asc(short[] pcm) {
        int frames = pcm.length / ASCDecoder.FRAME_WORDS;
        ByteBuffer b = ByteBuffer.allocate(frames * (ASCDecoder.FRAME_WORDS + 1) * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int f = 0; f < frames; f++) {
            b.putShort(ASCDecoder.FRAME_HEAD);
            for (int i = 0; i < ASCDecoder.FRAME_WORDS; i++) {
                b.putShort(pcm[f * ASCDecoder.FRAME_WORDS + i]);
            }
        }
        return b.array();
    }

    /** MPEG audio layer II of the PCM at 32 kbit/s (one file byte per 8 PCM bytes, as the import counts), made with Debian's ffmpeg. */
    public static byte[] mp2(short[] pcm) {
        try {
            Process p = new ProcessBuilder("/usr/bin/ffmpeg", "-hide_banner", "-loglevel", "error",
                    "-f", "s16le", "-ar", String.valueOf(SAMPLE_RATE), "-ac", "1", "-i", "pipe:0",
                    "-c:a", "mp2", "-b:a", "32k", "-f", "mp2", "pipe:1").start();
            ByteBuffer b = ByteBuffer.allocate(pcm.length * 2).order(ByteOrder.LITTLE_ENDIAN);
            for (short s : pcm) {
                b.putShort(s);
            }
            Thread writer = new Thread(() -> {
                try (OutputStream o = p.getOutputStream()) {
                    o.write(b.array());
                } catch (java.io.IOException ignored) {
                }
            });
            writer.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = p.getInputStream()) {
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            writer.join();
            p.waitFor();
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException("ffmpeg mp2 encode failed", e);
        }
    }

    // ------------------------------------------------------------------------------------- OTA

    /**
     * The OTA service. An RV100 speaks SJOTA: A0 handshake, A2 length, C0 packet requests, AA when
     * all arrived; the other (XLX) pens take the vendor OTA's image as it is written, block by block.
     */
    private void onOta(Relay link, byte[] v) {
        if (!name.contains("RV100")) {
            firmware.write(v, 0, v.length);
            return;
        }
        if (v.length == 0) {
            return;
        }
        int cmd = v[0] & 0xFF;
        if (cmd == 0xA0) {
            link.notify(OTA_SERVICE, OTA_NOTIFY, new byte[]{(byte) 0xA0});
        } else if (cmd == 0xA1) {
            link.notify(OTA_SERVICE, OTA_NOTIFY, new byte[]{(byte) 0xA2});
        } else if (cmd == 0xA2 && v.length >= 5) {
            firmwareLength = ByteBuffer.wrap(v, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
            firmware.reset();
            link.notify(OTA_SERVICE, OTA_NOTIFY, new byte[]{(byte) 0xC0, 0, 0});
        } else if (cmd == 0xC0 && v.length >= 5) {
            int index = (v[1] & 0xFF) | (v[2] & 0xFF) << 8;
            int n = (v[3] & 0xFF) | (v[4] & 0xFF) << 8;
            firmware.write(v, 5, Math.min(n, v.length - 5));
            if (firmware.size() < firmwareLength) {
                int next = index + 1;
                link.notify(OTA_SERVICE, OTA_NOTIFY, new byte[]{(byte) 0xC0, (byte) next, (byte) (next >> 8)});
            } else {
                link.notify(OTA_SERVICE, OTA_NOTIFY, new byte[]{(byte) 0xAA});
            }
        }
    }

    // ---------------------------------------------------------------------------------- helpers

    private static byte[] hex(String s) {
        byte[] d = new byte[s.length() / 2];
        for (int i = 0; i < d.length; i++) {
            d[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return d;
    }

    private static String hexText(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xFF));
        }
        return sb.toString();
    }
}
