/*
 * Keeps at most one BLE scan and any number of GATT links, each tracked by a Connection that is
 * entered in connected, keyed by MAC address, only after its services are discovered. Platform
 * callbacks arrive on the platform's thread. Connection-state work is posted to mainHandler, so
 * connect, timeout and retry logic runs on one thread. Read, write, notify and MTU requests each
 * store a Pending entry keyed by UUID; the matching platform callback and an operateTimeout
 * runnable race to remove it, and only the one that removes it reports. init must run before
 * connect, because connectGatt is given the stored context.
 */
package com.lansalix.pen_sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelUuid;
import android.util.Log;

import com.lansalix.pen_sdk.ble.callback.BleGattCallback;
import com.lansalix.pen_sdk.ble.callback.BleMtuChangedCallback;
import com.lansalix.pen_sdk.ble.callback.BleNotifyCallback;
import com.lansalix.pen_sdk.ble.callback.BleReadCallback;
import com.lansalix.pen_sdk.ble.callback.BleScanCallback;
import com.lansalix.pen_sdk.ble.callback.BleWriteCallback;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.exception.BleException;
import com.lansalix.pen_sdk.ble.exception.OtherException;
import com.lansalix.pen_sdk.ble.exception.TimeoutException;
import com.lansalix.pen_sdk.ble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Scans for, connects to and talks with BLE devices over android.bluetooth. Results and replies
 * are delivered on the main thread; requests may be made from any thread.
 */
public class BleManager {

    private static final String TAG = "BleManager";
    /**
     * UUID of the client characteristic configuration descriptor, which notify writes to turn
     * notifications on. setMtu also uses it as the only key of pendingMtu, so each link tracks a
     * single MTU request.
     */
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG =
            UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Upper bound that setMtu accepts; the lower bound of 23 is written out in setMtu itself.
     */
    private static final int DEFAULT_MAX_MTU = 512;

    /**
     * volatile so that a thread which reads a non-null value in the unlocked check also sees the
     * fully built manager.
     */
    private static volatile BleManager sInstance;

    /**
     * Double-checked lazy creation: the first check skips the lock once the instance exists, and
     * the second, inside the lock, stops two racing threads from each building one.
     */
    public static BleManager getInstance() {
        if (sInstance == null) {
            synchronized (BleManager.class) {
                if (sInstance == null) {
                    sInstance = new BleManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Every report, delayed retry and timeout is posted here. removeCallbacks only cancels a
     * Runnable that is the same instance that was posted, which is why the timeout runnables are
     * kept.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Connected devices by address, in connection order. */
    private final Map<String, Connection> connected = new LinkedHashMap<>();

    /**
     * Null until init; connectGatt receives it exactly as stored.
     */
    private Context context;
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();
    private boolean logEnabled;
    /**
     * Extra connect attempts allowed after a non-timeout failure; 0 means the first failure is
     * reported.
     */
    private int reConnectCount = 0;
    /**
     * Milliseconds fail waits before reopening the link for a retry.
     */
    private long reConnectInterval = 5000;
    /**
     * Milliseconds an attempt may take before onConnectTimeout abandons it. setConnectOverTime
     * turns zero or a negative value into 100.
     */
    private long connectOverTime = 10000;
    /**
     * Milliseconds an operation waits for its platform callback. Zero or less makes arm post no
     * timeout, so the request then ends only through its callback.
     */
    private int operateTimeout = 5000;

    /**
     * Non-null exactly while a scan runs. stopScan tests it to decide whether there is anything to
     * stop, and scan refuses a second scan while it is set.
     */
    private ScanCallback platformScanCallback;
    private Runnable scanTimeoutRunnable;
    /**
     * Caller callback of the running scan. onDeviceFound compares against it to drop results that
     * were posted before the scan ended.
     */
    private BleScanCallback scanCallback;
    /**
     * Distinct devices of the current scan. It is cleared at each start and copied out when the
     * scan stops.
     */
    private final List<BleDevice> scanResults = new ArrayList<>();

    /** The SDK uses {@link #getInstance()}; another owner may keep a manager of its own. */
    public BleManager() {
    }

    /**
     * Only the first non-null context is kept, and later calls change nothing. The application
     * context is preferred so that an Activity is not held.
     */
    public void init(Context context) {
        if (this.context == null && context != null) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    /**
     * A null config is ignored and the previous rule stays in force.
     */
    public void initScanRule(BleScanRuleConfig config) {
        if (config != null) {
            this.scanRuleConfig = config;
        }
    }

    public BleManager enableLog(boolean enable) {
        this.logEnabled = enable;
        return this;
    }

    /**
     * Negative values clamp to 0. For example, setReConnectCount(-1, 2000) gives no retries and a
     * 2000 ms interval.
     */
    public BleManager setReConnectCount(int count, long interval) {
        this.reConnectCount = Math.max(0, count);
        this.reConnectInterval = Math.max(0, interval);
        return this;
    }

    /**
     * For example, setConnectOverTime(0) stores 100 ms, not 0.
     */
    public BleManager setConnectOverTime(long time) {
        this.connectOverTime = time <= 0 ? 100 : time;
        return this;
    }

    /**
     * Stored unchecked; a value of zero or less disables operation timeouts in arm.
     */
    public BleManager setOperateTimeout(int timeout) {
        this.operateTimeout = timeout;
        return this;
    }

    /**
     * Looked up on every call rather than cached, so the adapter's state is read when the call is
     * made.
     */
    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    private boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    private void log(String msg) {
        if (logEnabled) {
            Log.i(TAG, msg);
        }
    }

    // ------------------------------------------------------------------------------------ scan

    /**
     * Scans under the current rule. Every result goes to onLeScan; a device seen for the first time
     * also goes to onScanning. onScanFinished gets all devices found when the rule's timeout ends
     * the scan or it is cancelled.
     */
    public void scan(final BleScanCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleScanCallback can not be Null!");
        }
        // Resolved outside the lock; it is null when there is no adapter or Bluetooth is off.
        BluetoothLeScanner scanner = isBluetoothEnabled() ? adapter().getBluetoothLeScanner() : null;
        synchronized (this) {
            // A missing scanner, or a scan that is already running, is reported as
            // onScanStarted(false) and leaves any running scan untouched.
            if (scanner == null || platformScanCallback != null) {
                mainHandler.post(() -> callback.onScanStarted(false));
                return;
            }
            scanResults.clear();
            scanCallback = callback;
            // The service filter is captured at start, so a rule set during the scan does not
            // affect it. Filtering happens per result in matchesServices, not through platform
            // filters.
            final UUID[] serviceUuids = scanRuleConfig.getServiceUuids();
            platformScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    if (result == null || result.getDevice() == null || !matchesServices(result, serviceUuids)) {
                        return;
                    }
                    // The raw record bytes are null when the result has no scan record.
                    final BleDevice device = new BleDevice(result.getDevice(), result.getRssi(),
                            result.getScanRecord() == null ? null : result.getScanRecord().getBytes(),
                            result.getTimestampNanos());
                    // Posted so that onDeviceFound runs on the main thread, in order with the
                    // onScanFinished that stopScan posts.
                    mainHandler.post(() -> onDeviceFound(callback, device));
                }

                @Override
                public void onScanFailed(int errorCode) {
                    log("onScanFailed " + errorCode);
                    // Ends the scan with notify set, so the caller still gets onScanFinished with
                    // whatever was found before the failure.
                    stopScan(true);
                }
            };
            // startScan can throw, for example a SecurityException when a permission is missing.
            // The state is then reset so that a later scan can start.
            try {
                scanner.startScan(platformScanCallback);
            } catch (RuntimeException e) {
                log("startScan failed: " + e);
                platformScanCallback = null;
                scanCallback = null;
                mainHandler.post(() -> callback.onScanStarted(false));
                return;
            }
            // A timeout of zero or less leaves the scan running until cancelScan, destroy or a
            // platform failure.
            long timeOut = scanRuleConfig.getScanTimeOut();
            if (timeOut > 0) {
                scanTimeoutRunnable = () -> stopScan(true);
                mainHandler.postDelayed(scanTimeoutRunnable, timeOut);
            }
        }
        mainHandler.post(() -> callback.onScanStarted(true));
    }

    /**
     * Returns true when there is no filter, or when any advertised service UUID appears in the
     * filter. For example, filter {A} with advertised [B, A] matches at A, while a record with no
     * service list never passes a non-empty filter.
     */
    private static boolean matchesServices(ScanResult result, UUID[] serviceUuids) {
        if (serviceUuids == null || serviceUuids.length == 0) {
            return true;
        }
        List<ParcelUuid> advertised = result.getScanRecord() == null ? null : result.getScanRecord().getServiceUuids();
        if (advertised == null) {
            return false;
        }
        for (ParcelUuid uuid : advertised) {
            if (Arrays.asList(serviceUuids).contains(uuid.getUuid())) {
                return true;
            }
        }
        return false;
    }

    private void onDeviceFound(BleScanCallback callback, BleDevice device) {
        boolean isNew;
        synchronized (this) {
            // A result posted before its scan stopped, or from an earlier scan, finds a different
            // or null scanCallback and is dropped.
            if (scanCallback != callback) {
                return;
            }
            isNew = true;
            for (BleDevice d : scanResults) {
                // Devices are compared with BluetoothDevice equality, and only the first sighting
                // is stored, so later RSSI values are not recorded in scanResults.
                if (d.getDevice().equals(device.getDevice())) {
                    isNew = false;
                    break;
                }
            }
            if (isNew) {
                scanResults.add(device);
            }
        }
        // Called outside the lock, so caller code never runs while holding the manager's monitor.
        // Every result goes to onLeScan; only a first sighting also goes to onScanning.
        callback.onLeScan(new BleDeviceMessage(device));
        if (isNew) {
            callback.onScanning(new BleDeviceMessage(device));
        }
    }

    public void cancelScan() {
        stopScan(true);
    }

    /**
     * Returns at once when no scan runs. Because of this, a timeout, a platform failure and a
     * cancel that race each other finish the scan only once.
     */
    private void stopScan(boolean notify) {
        final BleScanCallback callback;
        final List<BleDevice> results;
        synchronized (this) {
            if (platformScanCallback == null) {
                return;
            }
            // A failure to stop in the platform is only logged; the manager's scan state below is
            // cleared either way.
            try {
                BluetoothLeScanner scanner = adapter() == null ? null : adapter().getBluetoothLeScanner();
                if (scanner != null) {
                    scanner.stopScan(platformScanCallback);
                }
            } catch (RuntimeException e) {
                log("stopScan failed: " + e);
            }
            platformScanCallback = null;
            if (scanTimeoutRunnable != null) {
                mainHandler.removeCallbacks(scanTimeoutRunnable);
                scanTimeoutRunnable = null;
            }
            callback = scanCallback;
            scanCallback = null;
            // The results are copied under the lock, so the list posted to onScanFinished does not
            // change when the next scan clears scanResults.
            results = new ArrayList<>(scanResults);
        }
        // destroy passes false, so tearing down sends no onScanFinished.
        if (notify && callback != null) {
            mainHandler.post(() -> callback.onScanFinished(results));
        }
    }

    // ------------------------------------------------------------------------------ connect

    /**
     * Connects, discovers the services and then reports onConnectSuccess. A connection that is not
     * up within the connect time fails with a {@link TimeoutException} (code 100).
     */
    public BluetoothGatt connect(BleDevice bleDevice, BleGattCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleGattCallback can not be Null!");
        }
        // Failures found before a Connection exists are reported directly on the calling thread,
        // not posted.
        if (bleDevice == null || bleDevice.getDevice() == null) {
            callback.onConnectFail(bleDevice, new OtherException("Not Found Device Exception Occurred!"));
            return null;
        }
        if (!isBluetoothEnabled()) {
            callback.onConnectFail(bleDevice, new OtherException("BlueTooth not enable!"));
            return null;
        }
        // Each call builds a new Connection with a fresh retry budget. Nothing here looks for an
        // existing link to the same address.
        Connection connection = new Connection(bleDevice, callback, reConnectCount);
        // Called synchronously, before open starts the first attempt.
        callback.onStartConnect();
        // Returns the gatt of the first attempt, or null when connectGatt failed. Later retries
        // create gatt objects that are not returned here.
        return connection.open();
    }

    /**
     * The map is emptied under its lock before each link is asked to drop, so isConnected reports
     * false at once. onDisConnected still arrives later through onLinkLost.
     */
    public void disconnectAllDevice() {
        List<Connection> all;
        synchronized (connected) {
            all = new ArrayList<>(connected.values());
            connected.clear();
        }
        for (Connection c : all) {
            c.disconnect();
        }
    }

    /**
     * Stops the scan without onScanFinished, then drops every registered link.
     */
    public void destroy() {
        stopScan(false);
        disconnectAllDevice();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return bleDevice != null && connection(bleDevice) != null;
    }

    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        synchronized (connected) {
            for (Connection c : connected.values()) {
                list.add(c.device);
            }
        }
        return list;
    }

    public BluetoothGatt getBluetoothGatt(BleDevice bleDevice) {
        Connection c = connection(bleDevice);
        return c == null ? null : c.gatt;
    }

    /**
     * Only links past service discovery are in the map. An operation on a device that is still
     * connecting therefore finds null and reports "not connect".
     */
    private Connection connection(BleDevice bleDevice) {
        if (bleDevice == null || bleDevice.getMac() == null) {
            return null;
        }
        synchronized (connected) {
            return connected.get(bleDevice.getMac());
        }
    }

    // ---------------------------------------------------------------------------- operations

    /**
     * Enables notifications of a characteristic (and its client configuration descriptor); each
     * later value of it goes to the callback's onCharacteristicChanged.
     */
    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleNotifyCallback can not be Null!");
        }
        Connection c = connection(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, notifyUuid);
        // The characteristic must exist on a connected link and declare PROPERTY_NOTIFY. The
        // failure message tells a missing link apart from an unsupported characteristic.
        if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
            post(() -> callback.onNotifyFailure(new OtherException(c == null ? "This device not connect!" : "this characteristic not support notify!")));
            return;
        }
        // The listener is registered before notifications are enabled, so values that arrive right
        // after enabling are not lost. Each failure path below removes it again.
        c.notifyCallbacks.put(ch.getUuid(), callback);
        if (!c.gatt.setCharacteristicNotification(ch, true)) {
            c.notifyCallbacks.remove(ch.getUuid());
            post(() -> callback.onNotifyFailure(new OtherException("gatt setCharacteristicNotification fail")));
            return;
        }
        BluetoothGattDescriptor descriptor = ch.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // Without a configuration descriptor, the local setCharacteristicNotification is all that
        // can be done, and success is reported at once.
        if (descriptor == null) {
            post(callback::onNotifySuccess);
            return;
        }
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // The timeout is armed before the entry is stored. The timeout reports only if it can
        // still remove the entry itself.
        Runnable timeout = c.arm(ch.getUuid(), c.pendingNotify, () -> callback.onNotifyFailure(new TimeoutException()));
        c.pendingNotify.put(ch.getUuid(), new Pending(callback, timeout));
        // When the descriptor write can't even be started, settle cancels the timeout and the
        // failure is reported here instead.
        if (!c.gatt.writeDescriptor(descriptor)) {
            c.settle(ch.getUuid(), c.pendingNotify);
            c.notifyCallbacks.remove(ch.getUuid());
            post(() -> callback.onNotifyFailure(new OtherException("gatt writeDescriptor fail")));
        }
    }

    /** Writes the whole value in one operation; the MTU set on the link must hold it. */
    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, final BleWriteCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleWriteCallback can not be Null!");
        }
        // Empty or null data is refused before the link is looked up.
        if (data == null || data.length == 0) {
            post(() -> callback.onWriteFailure(new OtherException("the data to be written is empty")));
            return;
        }
        Connection c = connection(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, writeUuid);
        int writable = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        if (ch == null || (ch.getProperties() & writable) == 0) {
            post(() -> callback.onWriteFailure(new OtherException(c == null ? "This device not connect!" : "this characteristic not support write!")));
            return;
        }
        // The value is cloned so that the caller can reuse its array. The clone is what gets sent
        // and what onWriteSuccess hands back.
        final byte[] value = data.clone();
        Runnable timeout = c.arm(ch.getUuid(), c.pendingWrite, () -> callback.onWriteFailure(new TimeoutException()));
        // Only one write per characteristic can be pending. A second is refused as busy rather
        // than queued; for example, two writes to one UUID before the first callback make the
        // second fail while the first carries on. The callback and the sent bytes are stored
        // together for onCharacteristicWrite.
        if (c.pendingWrite.putIfAbsent(ch.getUuid(), new Pending(new Object[]{callback, value}, timeout)) != null) {
            // Cancels only the timeout that was just armed for the refused request; the pending
            // request's timeout stays armed.
            mainHandler.removeCallbacks(timeout);
            post(() -> callback.onWriteFailure(new OtherException("this characteristic is busy")));
            return;
        }
        ch.setValue(value);
        if (!c.gatt.writeCharacteristic(ch)) {
            // A null result means the timeout already claimed the entry and reported, so no second
            // report is made.
            if (c.settle(ch.getUuid(), c.pendingWrite) != null) {
                post(() -> callback.onWriteFailure(new OtherException("gatt writeCharacteristic fail")));
            }
        }
    }

    public void read(BleDevice bleDevice, String serviceUuid, String readUuid, final BleReadCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleReadCallback can not be Null!");
        }
        Connection c = connection(bleDevice);
        BluetoothGattCharacteristic ch = c == null ? null : c.characteristic(serviceUuid, readUuid);
        if (ch == null || (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            post(() -> callback.onReadFailure(new OtherException(c == null ? "This device not connect!" : "this characteristic not support read!")));
            return;
        }
        Runnable timeout = c.arm(ch.getUuid(), c.pendingRead, () -> callback.onReadFailure(new TimeoutException()));
        // As with write, one read per characteristic at a time; a second request is refused as
        // busy.
        if (c.pendingRead.putIfAbsent(ch.getUuid(), new Pending(callback, timeout)) != null) {
            mainHandler.removeCallbacks(timeout);
            post(() -> callback.onReadFailure(new OtherException("this characteristic is busy")));
            return;
        }
        if (!c.gatt.readCharacteristic(ch)) {
            if (c.settle(ch.getUuid(), c.pendingRead) != null) {
                post(() -> callback.onReadFailure(new OtherException("gatt readCharacteristic fail")));
            }
        }
    }

    public void setMtu(BleDevice bleDevice, int mtu, final BleMtuChangedCallback callback) {
        if (callback == null) {
            throw new IllegalArgumentException("BleMtuChangedCallback can not be Null!");
        }
        Connection c = connection(bleDevice);
        // The MTU must be within 23..512; for example, 517 is refused without contacting the
        // device.
        if (c == null || mtu > DEFAULT_MAX_MTU || mtu < 23) {
            post(() -> callback.onSetMTUFailure(new OtherException(c == null ? "This device not connect!" : "requiredMtu should be 23..512")));
            return;
        }
        Runnable timeout = c.arm(CLIENT_CHARACTERISTIC_CONFIG, c.pendingMtu, () -> callback.onSetMTUFailure(new TimeoutException()));
        // The entry is stored under the single key, so a newer request replaces an older entry for
        // the same link.
        c.pendingMtu.put(CLIENT_CHARACTERISTIC_CONFIG, new Pending(callback, timeout));
        if (!c.gatt.requestMtu(mtu)) {
            if (c.settle(CLIENT_CHARACTERISTIC_CONFIG, c.pendingMtu) != null) {
                post(() -> callback.onSetMTUFailure(new OtherException("gatt requestMtu fail")));
            }
        }
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    // ----------------------------------------------------------------------------- internals

    private static class Pending {
        final Object callback;
        final Runnable timeout;

        Pending(Object callback, Runnable timeout) {
            this.callback = callback;
            this.timeout = timeout;
        }
    }

    /** One GATT link and the operations waiting on it. */
    private class Connection {
        final BleDevice device;
        final BleGattCallback callback;
        /**
         * Holds a listener from a successful notify until link loss clears the map.
         */
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new java.util.concurrent.ConcurrentHashMap<>();
        /**
         * The four pending maps are concurrent because requests come from any thread, while the
         * platform callbacks claim entries on the platform's thread.
         */
        final Map<UUID, Pending> pendingNotify = new java.util.concurrent.ConcurrentHashMap<>();
        final Map<UUID, Pending> pendingWrite = new java.util.concurrent.ConcurrentHashMap<>();
        final Map<UUID, Pending> pendingRead = new java.util.concurrent.ConcurrentHashMap<>();
        final Map<UUID, Pending> pendingMtu = new java.util.concurrent.ConcurrentHashMap<>();
        /**
         * Replaced on every attempt, including retries.
         */
        volatile BluetoothGatt gatt;
        volatile boolean isConnected;
        /**
         * Set only by disconnect; onDisConnected reports it so the caller can tell a requested
         * disconnect from a dropped link.
         */
        volatile boolean isActiveDisconnect;
        /**
         * Once true, no further connect failure or disconnect is reported for this Connection.
         */
        volatile boolean finished;
        int retriesLeft;
        /**
         * Kept as one instance so that removeCallbacks in fail and onConnected can cancel it.
         */
        final Runnable connectTimeout = this::onConnectTimeout;

        Connection(BleDevice device, BleGattCallback callback, int retries) {
            this.device = device;
            this.callback = callback;
            this.retriesLeft = retries;
        }

        /**
         * Arms the connect timeout, then starts an LE link without autoConnect. fail calls it
         * again for each retry, and each call re-arms the timeout.
         */
        BluetoothGatt open() {
            mainHandler.postDelayed(connectTimeout, connectOverTime);
            BluetoothDevice d = device.getDevice();
            try {
                gatt = d.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
            } catch (RuntimeException e) {
                log("connectGatt failed: " + e);
                gatt = null;
            }
            // A null gatt goes through fail, which may schedule a retry instead of reporting.
            if (gatt == null) {
                fail(new OtherException("GATT connect exception occurred!"));
            }
            return gatt;
        }

        /**
         * Returns null when there is no gatt, no UUID string, or no match. A malformed UUID string
         * throws IllegalArgumentException out of the calling operation.
         */
        BluetoothGattCharacteristic characteristic(String serviceUuid, String charUuid) {
            if (gatt == null || serviceUuid == null || charUuid == null) {
                return null;
            }
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(charUuid));
        }

        /**
         * When operateTimeout > 0, posts a runnable that runs onTimeout only if it can still
         * remove key from map. Because settle removes the entry first on the normal path, the
         * callback and the timeout never both report.
         */
        Runnable arm(final UUID key, final Map<UUID, Pending> map, final Runnable onTimeout) {
            Runnable r = () -> {
                if (map.remove(key) != null) {
                    onTimeout.run();
                }
            };
            if (operateTimeout > 0) {
                mainHandler.postDelayed(r, operateTimeout);
            }
            return r;
        }

        /**
         * Claims the entry: removes it, cancels its timeout, and returns the stored callback. It
         * returns null if the timeout or an earlier settle got there first.
         */
        Object settle(UUID key, Map<UUID, Pending> map) {
            Pending p = map.remove(key);
            if (p == null) {
                return null;
            }
            mainHandler.removeCallbacks(p.timeout);
            return p.callback;
        }

        /**
         * Only requests the drop. The platform's later state change runs onLinkLost, which reports
         * it; a Connection with no gatt gets no such callback.
         */
        void disconnect() {
            isActiveDisconnect = true;
            if (gatt != null) {
                gatt.disconnect();
            }
        }

        /**
         * Ignored once the link is up or the result has been reported, because the runnable may
         * already be queued when onConnected removes it.
         */
        private void onConnectTimeout() {
            if (isConnected || finished) {
                return;
            }
            // The abandoned attempt's gatt is closed before the failure is reported. The
            // TimeoutException passed on below is never retried by fail.
            closeGatt();
            fail(new TimeoutException());
        }

        private void closeGatt() {
            BluetoothGatt g = gatt;
            if (g != null) {
                try {
                    g.disconnect();
                    g.close();
                } catch (RuntimeException e) {
                    log("close failed: " + e);
                }
            }
        }

        /** A failed attempt is retried while retries are left, otherwise reported. */
        private void fail(final BleException exception) {
            // Cancels the connect timeout on every path, including the retry path, where open arms
            // it again.
            mainHandler.removeCallbacks(connectTimeout);
            if (finished) {
                return;
            }
            // For example, with reConnectCount 2 and three GATT errors in a row, open runs twice
            // more, each after reConnectInterval, and the third error is reported. A timeout is
            // reported at once, whatever retries are left.
            if (retriesLeft > 0 && !(exception instanceof TimeoutException)) {
                retriesLeft--;
                mainHandler.postDelayed(this::open, reConnectInterval);
                return;
            }
            finished = true;
            mainHandler.post(() -> callback.onConnectFail(device, exception));
        }

        /**
         * Runs on the main thread after successful discovery. Only now is the link put in
         * connected and onConnectSuccess called.
         */
        private void onConnected(final BluetoothGatt g, final int status) {
            if (isConnected || finished) {
                return;
            }
            isConnected = true;
            mainHandler.removeCallbacks(connectTimeout);
            synchronized (connected) {
                connected.put(device.getMac(), this);
            }
            callback.onConnectSuccess(device, g, status);
        }

        /**
         * Handles both the loss of an established link and the failure of an attempt that never
         * finished discovery.
         */
        private void onLinkLost(final BluetoothGatt g, final int status) {
            boolean wasConnected = isConnected;
            isConnected = false;
            synchronized (connected) {
                // Removes only its own entry, so a newer Connection registered for the same
                // address is left alone.
                if (connected.get(device.getMac()) == this) {
                    connected.remove(device.getMac());
                }
            }
            try {
                g.close();
            } catch (RuntimeException e) {
                log("close failed: " + e);
            }
            // Notification listeners are dropped, but the pending maps are left as they are, so
            // pending operations end through their timeouts.
            notifyCallbacks.clear();
            // A link that was up is reported as disconnected and marked finished. An attempt that
            // never came up counts as a failed connect and may be retried.
            if (wasConnected) {
                finished = true;
                callback.onDisConnected(isActiveDisconnect, device, g, status);
            } else if (!finished) {
                fail(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
            }
        }

        /**
         * The listener is found by characteristic UUID alone, whatever the service. The value is
         * copied so that later changes to the array don't alter what the callback sees.
         */
        private void onChanged(BluetoothGattCharacteristic ch, byte[] value) {
            final BleNotifyCallback cb = notifyCallbacks.get(ch.getUuid());
            if (cb != null && value != null) {
                final byte[] copy = value.clone();
                mainHandler.post(() -> cb.onCharacteristicChanged(copy));
            }
        }

        /**
         * settle claims the pending read before anything is reported, so a read that already timed
         * out is ignored.
         */
        private void onRead(BluetoothGattCharacteristic ch, byte[] value, int status) {
            final BleReadCallback cb = (BleReadCallback) settle(ch.getUuid(), pendingRead);
            if (cb == null) {
                return;
            }
            final byte[] copy = value == null ? null : value.clone();
            mainHandler.post(() -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    cb.onReadSuccess(copy);
                } else {
                    cb.onReadFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
                }
            });
        }

        /**
         * Runs on the platform's thread. State and discovery handling is posted to the main thread
         * to keep it in order with the timeouts and retries. Data callbacks claim their entries
         * here, post only the result, and forward the raw callback to the caller on this thread.
         */
        final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
                log("onConnectionStateChange " + status + " -> " + newState);
                mainHandler.post(() -> {
                    callback.onConnectionStateChange(g, status, newState);
                    // A successful connect only starts service discovery; the link counts as
                    // connected once onServicesDiscovered succeeds.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        if (!g.discoverServices()) {
                            closeGatt();
                            fail(new OtherException("GATT discover services exception occurred!"));
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        onLinkLost(g, status);
                    }
                });
            }

            @Override
            public void onServicesDiscovered(final BluetoothGatt g, final int status) {
                mainHandler.post(() -> {
                    callback.onServicesDiscovered(g, status);
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        onConnected(g, status);
                    } else {
                        closeGatt();
                        fail(new BleException(BleException.ERROR_CODE_GATT, "GATT discover services exception occurred! status=" + status));
                    }
                });
            }

            // The platform calls either this overload or the one with an explicit value, depending
            // on its version. Both funnel into onChanged.
            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
                onChanged(ch, ch.getValue());
                callback.onCharacteristicChanged(g, ch);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
                onChanged(ch, value);
                callback.onCharacteristicChanged(g, ch, value);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
                // Only writes to the configuration descriptor answer a pending notify; other
                // descriptor writes are ignored.
                if (!CLIENT_CHARACTERISTIC_CONFIG.equals(descriptor.getUuid())) {
                    return;
                }
                final UUID key = descriptor.getCharacteristic().getUuid();
                final BleNotifyCallback cb = (BleNotifyCallback) settle(key, pendingNotify);
                if (cb == null) {
                    return;
                }
                mainHandler.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onNotifySuccess();
                    } else {
                        // On failure, the listener that notify registered is removed, so no values
                        // reach a callback that was told enabling failed.
                        notifyCallbacks.remove(key);
                        cb.onNotifyFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
                    }
                });
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, final int status) {
                // The entry is claimed before the raw callback is forwarded. A write that already
                // timed out still reaches the caller's gatt callback but is not reported again.
                final Object[] p = (Object[]) settle(ch.getUuid(), pendingWrite);
                callback.onCharacteristicWrite(g, ch, status);
                if (p == null) {
                    return;
                }
                final BleWriteCallback cb = (BleWriteCallback) p[0];
                final byte[] written = (byte[]) p[1];
                mainHandler.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onWriteSuccess(1, 1, written);
                    } else {
                        cb.onWriteFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
                    }
                });
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
                onRead(ch, ch.getValue(), status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
                onRead(ch, value, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, final int mtu, final int status) {
                callback.onMtuChanged(g, mtu, status);
                // The single fixed key means that any MTU change, requested or not, settles
                // whichever setMtu request is pending.
                final BleMtuChangedCallback cb = (BleMtuChangedCallback) settle(CLIENT_CHARACTERISTIC_CONFIG, pendingMtu);
                if (cb == null) {
                    return;
                }
                mainHandler.post(() -> {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        cb.onMtuChanged(mtu);
                    } else {
                        cb.onSetMTUFailure(new BleException(BleException.ERROR_CODE_GATT, "Gatt Exception Occurred! status=" + status));
                    }
                });
            }
        };
    }
}
