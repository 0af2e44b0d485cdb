package com.mivenix.farosh.hosts;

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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mivenix.farosh.services.mqtt.MqttManager;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The speech device (a Wi-Fi sound box). Over MQTT it is a client of the broker stand-in: once
 * bound to a user it listens on that user's device topic and answers the app's commands on the
 * app topic from the state it keeps (status, volume and mute, firmware download, the recordings it
 * holds). Over Bluetooth (Robolectric's shadows) it offers the provisioning service 0000aa19: the
 * device info to read (b002), the app's {userId, token, ssid, psk} to write (b001) and the setup
 * status to notify (c001), each message framed as 5A 5A, CRC16-XModem of the payload, payload
 * length (both big-endian), then the UTF-8 JSON; longer notifications go on in raw frames (20
 * bytes at most). Given a network it knows with the right password, it joins it and comes online for the
 * user.
 */
public final class SpeechDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    public static final UUID SERVICE = uuid("aa19");
    public static final UUID INFO = uuid("b002");
    public static final UUID WRITE = uuid("b001");
    public static final UUID NOTIFY = uuid("c001");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int FRAME = 20;
    private static final long LATENCY_MS = 100;

    public static final int UPLOADING = 2;
    public static final int UPLOAD_SUCCESS_NO_DELETE = 3;
    public static final int UPLOAD_SUCCESS_DELETED = 4;
    public static final int UPLOAD_FAIL = 5;
    public static final int DELETING = 7;
    public static final int DELETE_SUCCESS = 8;
    public static final int DELETE_FAIL = 9;

    public final String deviceId;
    public final BluetoothDevice device;

    // ----- state the device keeps
    public volatile String name = "Speech Box";
    public volatile String modelName = "S2";
    public volatile String firmware = "1.0.0";
    public volatile int volume = 6;
    public volatile int mute;
    public volatile int battery = 80;
    public volatile int freeStorage = 2048;
    public volatile int totalStorage = 8192;
    public volatile int downProgress;
    public volatile int forceUpdate;
    public volatile String downVersion = "";
    /** Networks in reach: name to password. */
    public final Map<String, String> networks = Collections.synchronizedMap(new LinkedHashMap<>());
    public volatile String ssid = "";
    public volatile String psk = "";
    public volatile int actived;
    public volatile long userId;
    public volatile String token;
    /** The recordings it holds by directory name: dirName, userId, name, totalFileLength, duration. */
    public final Map<String, JsonObject> files = Collections.synchronizedMap(new LinkedHashMap<>());
    /** Every MQTT command it got, as sent. */
    public final List<JsonObject> commands = new CopyOnWriteArrayList<>();
    /** Every provisioning message the app wrote, decoded. */
    public final List<JsonObject> provisioning = new CopyOnWriteArrayList<>();
    /** When set, the next setup status is sent with a wrong checksum. */
    public volatile boolean corruptNextStatus;

    private volatile MqttAsyncClient client;
    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private Relay link;

    public SpeechDevice(String deviceId, String mac) {
        this.deviceId = deviceId;
        this.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this);
    }

    private static UUID uuid(String shortId) {
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    // ------------------------------------------------------------------------------------ MQTT

    /** Comes online for a user: connects to the broker, listens and announces itself. */
    public void bindTo(long user) throws MqttException {
        shutdown();
        userId = user;
        MqttAsyncClient c = new MqttAsyncClient(System.getProperty(MqttManager.BROKER_PROPERTY), "device_" + deviceId, new MemoryPersistence());
        c.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws InterruptedException {
                // a device answers over the network: not before the app is done sending
                Thread.sleep(LATENCY_MS);
                onCommand(new String(message.getPayload(), StandardCharsets.UTF_8));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        try {
            c.connect(options).waitForCompletion(5000);
        } catch (MqttException lost) {
            // a broker that has only just started may drop the first link: a device connects again
            c.connect(options).waitForCompletion(5000);
        }
        c.subscribe(MqttManager.deviceTopic(user), 1).waitForCompletion(5000);
        client = c;
        announce();
    }

    /** Whether it is linked to the broker and listening. */
    public boolean isOnline() {
        MqttAsyncClient c = client;
        return c != null && c.isConnected();
    }

    /** Tells the user's apps that it is online. */
    public void announce() {
        JsonArray online = new JsonArray();
        online.add(deviceId);
        send("dev_info", "online_list", online);
    }

    /** Leaves: tells the apps that no device is online and drops the link. */
    public void goOffline() {
        send("dev_info", "online_list", new JsonArray());
        shutdown();
    }

    /** Drops the link to the broker (end of a test). */
    public void shutdown() {
        MqttAsyncClient c = client;
        client = null;
        if (c == null) {
            return;
        }
        try {
            if (c.isConnected()) {
                c.disconnect().waitForCompletion(2000);
            }
            c.close(true);
        } catch (MqttException ignored) {
        }
    }

    /** Sends a message {cmd, type, data, time} to the user's apps. */
    public void send(String cmd, String type, JsonElement data) {
        MqttAsyncClient c = client;
        if (c == null || !c.isConnected()) {
            return;
        }
        JsonObject message = new JsonObject();
        message.addProperty("cmd", cmd);
        message.addProperty("type", type);
        message.add("data", data);
        message.addProperty("time", System.currentTimeMillis());
        try {
            c.publish(MqttManager.appTopic(userId), message.toString().getBytes(StandardCharsets.UTF_8), 1, false);
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The firmware download went on to this percentage. */
    public void reportDownload(int progress) {
        downProgress = progress;
        send("pass_through", "device_down_progress_res", downStatus());
    }

    /** The firmware install went on to this percentage. */
    public void reportInstall(int progress) {
        JsonObject data = new JsonObject();
        data.addProperty("progress", progress);
        data.addProperty("version", downVersion);
        send("dev_ota", "info", data);
    }

    /** Puts a recording on the device. */
    public void addFile(String dirName, long owner, String fileName, long length) {
        JsonObject file = new JsonObject();
        file.addProperty("dirName", dirName);
        file.addProperty("userId", owner);
        file.addProperty("name", fileName);
        file.addProperty("totalFileLength", length);
        file.addProperty("duration", length / 32);
        files.put(dirName, file);
    }

    /** The commands of a type it got so far. */
    public List<JsonObject> commands(String type) {
        List<JsonObject> of = new ArrayList<>();
        synchronized (commands) {
            for (JsonObject c : commands) {
                if (type.equals(c.get("type").getAsString())) {
                    of.add(c);
                }
            }
        }
        return of;
    }

    private void onCommand(String text) {
        final JsonObject command;
        try {
            command = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return;
        }
        commands.add(command);
        String cmd = command.has("cmd") ? command.get("cmd").getAsString() : "";
        String type = command.has("type") ? command.get("type").getAsString() : "";
        JsonElement data = command.get("data");
        switch (cmd + "/" + type) {
            case "dev_info/connect":
                announce();
                break;
            case "pass_through/device_status":
                send("pass_through", "device_status_res", status());
                break;
            case "pass_through/device_property": {
                JsonObject set = data.getAsJsonObject();
                if (set.has("volume")) {
                    volume = set.get("volume").getAsInt();
                }
                if (set.has("mute")) {
                    mute = set.get("mute").getAsInt();
                }
                send("pass_through", "device_property_res", set);
                break;
            }
            case "pass_through/device_down_progress":
                send("pass_through", "device_down_progress_res", downStatus());
                break;
            case "pass_through/file_inquiry": {
                JsonArray list = new JsonArray();
                synchronized (files) {
                    files.values().forEach(list::add);
                }
                send("pass_through", "file_inquiry_res", list);
                break;
            }
            case "pass_through/file_sync":
                for (JsonElement e : data.getAsJsonArray()) {
                    sync(e.getAsJsonObject());
                }
                break;
            case "pass_through/file_delete":
                for (JsonElement e : data.getAsJsonArray()) {
                    delete(e.getAsJsonObject().get("dirName").getAsString());
                }
                break;
            default:
                break;
        }
    }

    /** Uploads a recording of the user or of a visitor, and drops it if asked to. */
    private void sync(JsonObject request) {
        String dirName = request.get("dirName").getAsString();
        JsonObject file = files.get(dirName);
        long owner = file == null ? -1 : file.get("userId").getAsLong();
        if (file == null || (owner != 0 && owner != userId)) {
            fileStatus(dirName, owner, UPLOAD_FAIL);
            return;
        }
        fileStatus(dirName, owner, UPLOADING);
        if (request.has("isDelete") && request.get("isDelete").getAsInt() == 1) {
            files.remove(dirName);
            freeStorage += (int) (file.get("totalFileLength").getAsLong() / 1024 / 1024);
            fileStatus(dirName, owner, UPLOAD_SUCCESS_DELETED);
        } else {
            fileStatus(dirName, owner, UPLOAD_SUCCESS_NO_DELETE);
        }
    }

    private void delete(String dirName) {
        JsonObject file = files.get(dirName);
        long owner = file == null ? -1 : file.get("userId").getAsLong();
        if (file == null) {
            fileStatus(dirName, owner, DELETE_FAIL);
            return;
        }
        fileStatus(dirName, owner, DELETING);
        files.remove(dirName);
        fileStatus(dirName, owner, DELETE_SUCCESS);
    }

    private void fileStatus(String dirName, long owner, int status) {
        JsonObject info = new JsonObject();
        info.addProperty("dirName", dirName);
        info.addProperty("status", status);
        info.addProperty("userId", owner);
        send("pass_through", "file_operation_status", info);
    }

    private JsonObject status() {
        JsonObject s = new JsonObject();
        s.addProperty("deviceName", name);
        s.addProperty("modelName", modelName);
        s.addProperty("firmware", firmware);
        s.addProperty("volume", volume);
        s.addProperty("mute", mute);
        s.addProperty("battery", battery);
        s.addProperty("freeStorage", freeStorage);
        s.addProperty("totalStorage", totalStorage);
        return s;
    }

    private JsonObject downStatus() {
        JsonObject s = new JsonObject();
        s.addProperty("progress", downProgress);
        s.addProperty("status", downProgress >= 100 ? 1 : 0);
        s.addProperty("isForceUpdating", forceUpdate);
        s.addProperty("version", downVersion);
        return s;
    }

    // ---------------------------------------------------------------------------- Bluetooth

    /** Puts its advert (service 0000aa19 and name) in the scanner, for scans started afterwards. */
    public void advertise() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(new byte[]{2, 1, 6}, 0, 3);
        b.write(new byte[]{3, 3, 0x19, (byte) 0xaa}, 0, 4);
        b.write(n.length + 1);
        b.write(9);
        b.write(n, 0, n.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(b.toByteArray()), -50, System.nanoTime());
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(result);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        ShadowBluetoothGatt sg = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        JsonObject wifi = new JsonObject();
        wifi.addProperty("ssid", ssid);
        wifi.addProperty("psk", psk);
        wifi.addProperty("status", ssid.isEmpty() ? "disconnected" : "connected");
        JsonObject info = new JsonObject();
        info.addProperty("deviceId", deviceId);
        info.add("wifi", wifi);
        info.addProperty("actived", actived);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(INFO,
                BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
        read.setValue(frame(info.toString().getBytes(StandardCharsets.UTF_8), false));
        service.addCharacteristic(read);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        sg.addDiscoverableService(service);
        sg.allowCharacteristicNotification(notify);
        link = new Relay(gatt, sg.getGattCallback());
        sg.setGattCallback(link);
        gatt.connect();
    }

    /** 5A 5A, CRC16-XModem of the payload, payload length, payload. */
    public static byte[] frame(byte[] payload, boolean wrongCrc) {
        int crc = crc16XModem(payload) ^ (wrongCrc ? 1 : 0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x5A);
        out.write(0x5A);
        out.write(crc >> 8);
        out.write(crc);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    private static int crc16XModem(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            for (int i = 0; i < 8; i++) {
                boolean bit = ((b >> (7 - i)) & 1) == 1;
                boolean top = ((crc >> 15) & 1) == 1;
                crc <<= 1;
                if (top ^ bit) {
                    crc ^= 0x1021;
                }
            }
        }
        return crc & 0xFFFF;
    }

    /** A write to b001: collects the frame; once whole and its checksum right, acts on it. */
    private void onWrite(byte[] value) {
        byte[] all;
        synchronized (incoming) {
            if (value.length >= 2 && value[0] == 0x5A && value[1] == 0x5A) {
                incoming.reset();
            }
            incoming.write(value, 0, value.length);
            all = incoming.toByteArray();
            if (all.length < 6) {
                return;
            }
            int length = (all[4] & 0xFF) << 8 | (all[5] & 0xFF);
            if (all.length - 6 < length) {
                return;
            }
            incoming.reset();
        }
        int crc = (all[2] & 0xFF) << 8 | (all[3] & 0xFF);
        int length = (all[4] & 0xFF) << 8 | (all[5] & 0xFF);
        byte[] payload = new byte[length];
        System.arraycopy(all, 6, payload, 0, length);
        if (crc16XModem(payload) != crc) {
            return;
        }
        JsonObject request = JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject();
        provisioning.add(request);
        joinNetwork(request);
    }

    private void joinNetwork(JsonObject request) {
        String wanted = request.get("ssid").getAsString();
        String password = request.get("psk").getAsString();
        setupStatus("processing");
        if (!networks.containsKey(wanted)) {
            setupStatus("timeout");
            return;
        }
        if (!networks.get(wanted).equals(password)) {
            setupStatus("fail");
            return;
        }
        ssid = wanted;
        psk = password;
        token = request.get("token").getAsString();
        setupStatus("success");
        actived = 1;
        try {
            bindTo(request.get("userId").getAsLong());
        } catch (MqttException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Notifies {event: bt_setup_network_status, data}, the frame cut into pieces of 20 bytes at most. */
    private void setupStatus(String data) {
        JsonObject status = new JsonObject();
        status.addProperty("event", "bt_setup_network_status");
        status.addProperty("data", data);
        byte[] all = frame(status.toString().getBytes(StandardCharsets.UTF_8), corruptNextStatus);
        corruptNextStatus = false;
        for (int off = 0; off < all.length; off += FRAME) {
            byte[] piece = new byte[Math.min(FRAME, all.length - off)];
            System.arraycopy(all, off, piece, 0, piece.length);
            link.notify(piece);
        }
    }

    /** The relay between the shadow gatt and the app: the device sees each write and answers it. */
    private class Relay extends GattRelay {
        Relay(BluetoothGatt gatt, BluetoothGattCallback app) {
            super(gatt, app);
        }

        void notify(byte[] value) {
            notify(SERVICE, NOTIFY, value);
        }

        @Override
        protected void written(UUID charId, byte[] value) {
            if (WRITE.equals(charId)) {
                onWrite(value);
            }
        }
    }
}
