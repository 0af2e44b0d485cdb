package com.torsatec.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.pm.PackageManager;

import org.robolectric.RuntimeEnvironment;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stands in for the recorder pen over Robolectric's Bluetooth shadows: it advertises (scan result
 * with the manufacturer data the SDK parses), serves the GATT service (TX notify / RX write),
 * answers the handshake and the commands the app uses, and keeps recordings as Opus data it
 * encodes from PCM. Frames: phone→pen [1][cmd u16][payload]; pen→phone replies [1][cmd u16][...],
 * file data [2][session u32 if portVersion ≥ 7][position u32][len u8][opus]. Little-endian.
 */
public class PenStandIn {
    public static final UUID SERVICE = UUID.fromString("00001910-0000-1000-8000-00805f9b34fb");
    public static final UUID TX = UUID.fromString("00002BB0-0000-1000-8000-00805f9b34fb");
    public static final UUID RX = UUID.fromString("00002BB1-0000-1000-8000-00805f9b34fb");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final String mac;
    public String name;
    public int portVersion = 7;
    /** Text the advert carries; the SDK keeps it as the device's serial number. */
    public String serial = "NM20240601";
    public String ssn = "SSN-0001-ABCD";
    /** Handshake status the pen answers: 0 ok, 1 fail, 2 recording, 3 user refused. */
    public int handshakeStatus = 0;
    public boolean twoStepHandshake = false;
    public int batteryLevel = 80;
    public long state = 1;
    public boolean privacy = false;
    public boolean usb = false;
    public boolean ledOff = false;
    /** Capacity in bytes; the free space is what the recordings it holds leave of it. */
    public long total = 8_000_000_000L;
    /** File position (byte offset) whose data packet is dropped once, to play a lost packet. */
    public long dropOnce = -1;
    /** Delete reply status per session (0 ok, 1 recording, 2 collected, 3 playing); default 0. */
    public final Map<Long, Integer> deleteStatus = Collections.synchronizedMap(new LinkedHashMap<>());

    private byte[] firmware;
    private int firmwareBytes;
    /** The last firmware image received whole. */
    public volatile byte[] firmwareInstalled;
    private final Map<Long, byte[]> sessions = Collections.synchronizedMap(new LinkedHashMap<>());
    private final Map<Integer, Long> settings = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private final ScheduledExecutorService device = Executors.newSingleThreadScheduledExecutor();
    private final BluetoothDevice bluetoothDevice;
    private BluetoothGatt gatt;
    private BluetoothGattCallback sdk;
    private BluetoothGattCharacteristic tx;
    private volatile int streamId = 0;

    public PenStandIn(String mac, String name) {
        this.mac = mac;
        this.name = name;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        bluetoothDevice = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(bluetoothDevice);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(this::onConnect);
    }

    /** Adds a recording: the PCM (16 kHz mono) is encoded to 20 ms Opus frames of 80 bytes. */
    public byte[] addSession(long sessionId, short[] pcm) {
        try {
            OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
            encoder.setBitrate(32000);
            encoder.setUseVBR(false);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] frame = new byte[80];
            for (int i = 0; i + 320 <= pcm.length; i += 320) {
                int n = encoder.encode(pcm, i, 320, frame, 0, frame.length);
                out.write(frame, 0, n);
            }
            sessions.put(sessionId, out.toByteArray());
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static short[] tone(int hz, int millis) {
        short[] pcm = new short[16 * millis];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / 16000.0));
        }
        return pcm;
    }

    private long used() {
        synchronized (sessions) {
            return sessions.values().stream().mapToLong(data -> data.length).sum();
        }
    }

    public boolean hasSession(long sessionId) {
        return sessions.containsKey(sessionId);
    }

    /** Sets one of the pen's common settings (type 4: delete a recording once imported). */
    public void setSetting(int type, long value) {
        settings.put(type, value);
    }

    public long setting(int type) {
        Long v = settings.get(type);
        return v == null ? 0 : v;
    }

    /** Commands the phone wrote, in order. */
    public List<Integer> commands() {
        List<Integer> out = new ArrayList<>();
        synchronized (received) {
            for (byte[] b : received) {
                out.add(b.length >= 3 ? u16(b, 1) : -1);
            }
        }
        return out;
    }

    /** Payloads (after the 3-byte header) the phone sent with command {@code cmd}. */
    public List<byte[]> payloads(int cmd) {
        List<byte[]> out = new ArrayList<>();
        synchronized (received) {
            for (byte[] b : received) {
                if (b.length >= 3 && u16(b, 1) == cmd) {
                    byte[] p = new byte[b.length - 3];
                    System.arraycopy(b, 3, p, 0, p.length);
                    out.add(p);
                }
            }
        }
        return out;
    }

    public boolean isConnected() {
        return gatt != null && shadowOf(gatt).isConnected();
    }

    // ---- advert

    /** Manufacturer data: [idLen][productId][snLen][char][number][p][serial text][portVersion u16][bindInfo]. */
    public byte[] manufacturerData() {
        byte[] text = serial.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(2);
        b.write(901 & 0xFF);
        b.write(901 >> 8);
        b.write(3);
        b.write('V');
        b.write(12);
        b.write(0);
        b.write(text.length);
        b.write(text, 0, text.length);
        b.write(portVersion & 0xFF);
        b.write(portVersion >> 8);
        b.write(1);
        return b.toByteArray();
    }

    public ScanResult scanResult() {
        byte[] data = manufacturerData();
        // The record is 7 header bytes plus the manufacturer data, which makes 28 bytes with the
        // 10-character default serial. A serial longer than 13 characters passes the 31 bytes a
        // legacy BLE advert can carry, and this stub builds the record anyway.
        byte[] record = new byte[3 + 4 + data.length];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (3 + data.length);
        record[4] = (byte) 0xFF;
        record[5] = 0x5A;
        record[6] = 0x00;
        System.arraycopy(data, 0, record, 7, data.length);
        // RSSI is fixed at -50. The timestamp comes from System.nanoTime, not the time since boot
        // that a real ScanResult carries.
        return new ScanResult(bluetoothDevice, ScanRecord.parseFromBytes(record), -50, System.nanoTime());
    }

    /** Delivers the advert to every running LE scan. */
    public void advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Every registered scan callback gets the result, whatever ScanFilters it was started
        // with, unlike a real LE scanner, which reports only matching devices.
        for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult());
        }
    }


    // ---- GATT

    private void onConnect(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        sdk = shadow.getGattCallback();
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        tx.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(tx);
        service.addCharacteristic(rx);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(tx);
        // like a real link, callbacks reach the phone later, on another thread (the pen's), and a
        // link state is reported once
        shadow.setGattCallback(new BluetoothGattCallback() {
            private int linkState = BluetoothProfile.STATE_DISCONNECTED;

            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                if (newState == linkState) return;
                linkState = newState;
                device.execute(() -> sdk.onConnectionStateChange(g, status, newState));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                device.execute(() -> sdk.onMtuChanged(g, mtu, status));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                device.execute(() -> sdk.onServicesDiscovered(g, status));
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                device.execute(() -> sdk.onDescriptorWrite(g, d, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                final byte[] value = c.getValue().clone();
                device.execute(() -> {
                    sdk.onCharacteristicWrite(g, c, status);
                    onWrite(value);
                });
            }
        });
        // the link comes up once connectGatt has returned the gatt to the phone
        device.schedule(newGatt::connect, 100, TimeUnit.MILLISECONDS);
    }

    /** Sends one notification on TX. */
    public void notifyPhone(byte[] value) {
        // The notification goes straight to the SDK's callback whether or not the SDK has written
        // the CCCD to enable notifications, which a real GATT server requires first. Its size is
        // not limited either: a real notification carries at most the ATT MTU minus 3 bytes, so
        // the 63-byte SSN reply would not fit the default MTU of 23.
        tx.setValue(value);
        sdk.onCharacteristicChanged(gatt, tx);
    }

    private void onWrite(byte[] w) {
        if (w.length >= 8 && w[0] == 3 && w[1] == 0) {
            // firmware data: [u16 3][offset u32][len u16][bytes]
            int offset = (int) u32(w, 2);
            int len = u16(w, 6);
            if (firmware != null && offset + len <= firmware.length) {
                System.arraycopy(w, 8, firmware, offset, len);
                firmwareBytes += len;
            }
            return;
        }
        received.add(w);
        if (w.length < 3 || w[0] != 1) {
            return;
        }
        int cmd = u16(w, 1);
        switch (cmd) {
            case 1: {
                int index = portVersion >= 3 ? w[8] : 0;
                if (twoStepHandshake && index == 0) {
                    notifyPhone(ssnReply());
                } else {
                    notifyPhone(reply(1, b(handshakeStatus), le(portVersion, 2), b(8), b(0), b(1), b(0), b(0), b(0)));
                }
                break;
            }
            case 2:
                notifyPhone(ssnReply());
                break;
            case 3:
                notifyPhone(reply(3, le(state, 4), b(privacy ? 1 : 0), b(0), b(usb ? 1 : 0)));
                break;
            case 4:
                notifyPhone(reply(4, le(System.currentTimeMillis() / 1000, 4), b(8), b(0)));
                break;
            case 6:
                notifyPhone(reply(6, le(total - used(), 8), le(total, 8), le(0, 8)));
                break;
            case 7:
                notifyPhone(reply(7, b(1), b(2), b(3)));
                break;
            case 8: {
                int type = u16(w, 4);
                if (w[3] == 2) {
                    settings.put(type, (long) u32(w, 6));
                }
                notifyPhone(reply(8, le(type, 2), le(setting(type), 4)));
                break;
            }
            case 9:
                notifyPhone(reply(9, b(0), b(batteryLevel)));
                break;
            case 26:
                listSessions(u32(w, 3));
                break;
            case 28:
                startStream(u32(w, 3), u32(w, 7), u32(w, 11));
                break;
            case 30:
                streamId++;
                notifyPhone(reply(30));
                break;
            case 31: {
                long session = u32(w, 3);
                Integer status = deleteStatus.get(session);
                if (status == null || status == 0) {
                    sessions.remove(session);
                }
                notifyPhone(portVersion >= 7 ? reply(31, le(session, 4), b(status == null ? 0 : status))
                        : reply(31, b(status == null ? 0 : status)));
                break;
            }
            case 33:
                notifyPhone(reply(33, b(ledOff ? 1 : 0)));
                break;
            case 34:
                ledOff = w[3] == 1;
                notifyPhone(reply(34, b(ledOff ? 1 : 0)));
                break;
            case 103:
                privacy = w[3] == 1;
                notifyPhone(reply(103, b(privacy ? 1 : 0)));
                break;
            case 50: {
                // firmware push [uid u32][version fields][size u32 @15][kind u16]: accept, ask for it all
                long uid = u32(w, 3);
                int size = (int) u32(w, 15);
                firmware = new byte[size];
                firmwareBytes = 0;
                notifyPhone(reply(50, le(uid, 4), le(0, 2)));
                notifyPhone(reply(52, le(uid, 4), le(0, 4), le(size, 4)));
                break;
            }
            case 51: {
                // finish [uid u32][mode]: status 0 when the whole image arrived and its CRC32 is the uid
                long uid = u32(w, 3);
                java.util.zip.CRC32 crc = new java.util.zip.CRC32();
                if (firmware != null) crc.update(firmware);
                boolean ok = firmware != null && firmwareBytes >= firmware.length && crc.getValue() == uid;
                if (ok) firmwareInstalled = firmware;
                notifyPhone(reply(51, le(uid, 4), b(ok ? 0 : 1)));
                break;
            }
            case 5:
                // depair: no reply, the pen drops the link
                gatt.disconnect();
                break;
            default:
                break;
        }
    }

    private byte[] ssnReply() {
        byte[] r = new byte[63];
        r[0] = 1;
        r[1] = 2;
        byte[] s = ssn.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(s, 0, r, 3, s.length);
        r[59] = 'V';
        r[60] = 12;
        return r;
    }

    private void listSessions(long uid) {
        List<Map.Entry<Long, byte[]>> list;
        synchronized (sessions) {
            list = new ArrayList<>(sessions.entrySet());
        }
        int perPacket = 10;
        int first = 0;
        do {
            ByteArrayOutputStream entries = new ByteArrayOutputStream();
            for (int i = first; i < Math.min(list.size(), first + perPacket); i++) {
                write(entries, le(list.get(i).getKey(), 4));
                write(entries, le(list.get(i).getValue().length, 4));
                if (portVersion >= 7) entries.write(0);
                if (portVersion >= 2) entries.write(0);
            }
            // A packet of ten entries at portVersion 7 or more is 11 + 10 × 10 = 111 bytes. That
            // is more than one real notification holds unless the phone negotiated an MTU of at
            // least 114.
            notifyPhone(reply(26, le(uid, 4), le(list.size(), 2), le(first, 2), entries.toByteArray()));
            first += perPacket;
        } while (first < list.size());
    }

    private void startStream(long session, long start, long end) {
        final byte[] data = sessions.get(session);
        final int id = ++streamId;
        if (data == null) {
            notifyPhone(reply(28, le(session, 4), b(1)));
            return;
        }
        notifyPhone(reply(28, le(session, 4), b(0)));
        long last = end <= 0 || end >= data.length ? data.length - 1 : end;
        device.execute(() -> sendChunk(id, session, data, start, last));
    }

    private void sendChunk(int id, long session, byte[] data, long position, long last) {
        if (id != streamId || !isConnected()) {
            return;
        }
        byte[] sid = portVersion >= 7 ? le(session, 4) : new byte[0];
        if (position > last) {
            notifyPhone(concat(b(2), sid, le(0xFFFFFFFFL, 4), b(0), b(1)));
            notifyPhone(reply(29, le(session, 4), le(crc16(data), 2)));
            return;
        }
        int len = (int) Math.min(80, last + 1 - position);
        if (position == dropOnce) {
            dropOnce = -1;
        } else {
            byte[] chunk = new byte[len];
            System.arraycopy(data, (int) position, chunk, 0, len);
            // A full data packet at portVersion 7 is 1 + 4 + 4 + 1 + 80 = 90 bytes, which is again
            // over the default MTU, and this stub sends it unsplit.
            notifyPhone(concat(b(2), sid, le(position, 4), b(len), chunk));
        }
        device.schedule(() -> sendChunk(id, session, data, position + len, last), 5, TimeUnit.MILLISECONDS);
    }

    public void shutdown() {
        device.shutdownNow();
    }

    // ---- codec

    static int u16(byte[] b, int o) {
        return (b[o] & 0xFF) | (b[o + 1] & 0xFF) << 8;
    }

    static long u32(byte[] b, int o) {
        return (u16(b, o) | (long) u16(b, o + 2) << 16) & 0xFFFFFFFFL;
    }

    static byte[] le(long v, int n) {
        byte[] out = new byte[n];
        for (int i = 0; i < n; i++) {
            out[i] = (byte) (v >> (8 * i));
        }
        return out;
    }

    static byte[] b(int v) {
        return new byte[]{(byte) v};
    }

    static byte[] reply(int cmd, byte[]... parts) {
        byte[][] all = new byte[parts.length + 1][];
        all[0] = new byte[]{1, (byte) cmd, (byte) (cmd >> 8)};
        System.arraycopy(parts, 0, all, 1, parts.length);
        return concat(all);
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            write(out, p);
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, byte[] p) {
        out.write(p, 0, p.length);
    }

    static int crc16(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }
}
