/*
 * Scans for, connects to and drives one BLE peripheral. After a connection, requests are sent one
 * at a time from a queue. Callers queue characteristic reads and writes and descriptor writes in
 * requestQueue; a worker thread started on connection takes one at a time into currentRequest,
 * dispatchRequest issues the GATT call, and the matching GattCallback completion calls
 * finishRequest, which clears currentRequest so the next request can go. Requests that carry a
 * PacketHandler also wait in pendingResponses until a notification on the tx characteristic names
 * their command id. Setup runs in a fixed order: connect, STATE_CONNECTED, requestMtu,
 * onMtuChanged, discoverServices, onServicesDiscovered; resetState returns the shared state to
 * idle.
 */
package com.torsatec.penblesdk.impl.ble;

import android.annotation.SuppressLint;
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
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.request.BleRequest;
import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.ThreadUtils;
import com.torsatec.penblesdk.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * BLE 扫描、连接以及按队列顺序执行 GATT 读写请求的控制器。
 */
public class BleController {
    /**
     * Tag passed to TntBleLog by every log helper in this class.
     */
    private static final String TAG = "BluetoothLeOperation";
    /**
     * Retry limit for the status-133 path in onConnectionStateChange; the check is reconnectCount
     * <= 5, so failures one to five retry and the sixth resets.
     */
    private static final int BLE_RECONNECT_COUNT = 5;

    /**
     * BluetoothGattCallback
     */
    private GattCallback gattCallback;
    /**
     * BluetoothGatt
     */
    private BluetoothGatt gatt;
    /**
     * BluetoothAdapter
     */
    private BluetoothAdapter bluetoothAdapter;
    /**
     * 客户端定义的接口
     */
    private ScanCallback2 listener = null;
    /**
     * 蓝牙状态广播接收者
     */
    private BluetoothStateReceiver stateReceiver = null;

    /**
     * A non-null scanner also marks a scan as running: startScan refuses while it is set and
     * stopScan clears it.
     */
    private BluetoothLeScanner scanner = null;
    /**
     * 定义扫描结果回调
     */
    private ScanResultCallback scanCallback = null;
    /**
     * 扫描过滤参数列表
     */
    private final List<ScanFilter> scanFilters = new ArrayList<>();
    /**
     * 扫描的模式,当前指定是低延迟的约束类型
     */
    private final ScanSettings scanSettings = new ScanSettings.Builder()
            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
            .build();
    /**
     * 单例持有 Context，忽略 StaticFieldLeak 的 lint 检查。
     */
    @SuppressLint("StaticFieldLeak")
    private static BleController instance = null;


    /**
     * BLE状态(连接/断开)
     */
    private int connectionState = BluetoothStatus.NONE.getStatus();
    /**
     * ble是否连接
     */
    private boolean connected = false;
    /**
     * 是否是主动断开
     */
    boolean userDisconnect = false;
    /**
     * ble mtu
     */
    private int mtuSize = 255;
    /**
     * mtu是否协商成功
     */
    private boolean mtuNegotiated = false;

    /**
     * 请求队列
     */
    private final LinkedBlockingQueue<BleRequest> requestQueue = new LinkedBlockingQueue<>();
    /**
     * 应答队列
     */
    private final LinkedList<BleRequest> pendingResponses = new LinkedList<>();
    /**
     * 当前请求
     */
    private volatile BleRequest currentRequest;

    /**
     * 发送错误的次数
     */
    private int sendFailCount = 0;
    /**
     * 发送错误的最大次数
     */
    private int maxFailCount = 5;
    /**
     * 重连的次数
     */
    private int reconnectCount = 0;

    /**
     * 任务线程
     */
    private ExecutorService executor;

    /**
     * 任务
     */
    private final Runnable workerRunnable = new Runnable() {
        // Runs on the "ble-loops" executor created at STATE_CONNECTED. The outer while(true)
        // restarts the inner loop after any logged exception, so one failing request does not end
        // the worker. The runnable returns only when executor is null or shut down, which
        // resetState causes.
        @Override
        public void run() {
            while (true) {
                try {
                    while ((executor != null) && !executor.isShutdown()) {
                        // Polls every 30 ms while disconnected or idle; queued requests wait here
                        // until isConnected turns true.
                        if (!isConnected() || requestQueue.isEmpty()) {
                            Thread.sleep(30);
                            continue;
                        }
                        // Only one request is ever in flight: a new one is taken only after
                        // finishRequest has set currentRequest back to null.
                        if (currentRequest == null) {
                            BleRequest take = requestQueue.take();
                            // A true result means a GATT call went out, or it failed and was
                            // already finished, so the loop goes on at once without sleeping; a
                            // false result falls through to the 30 ms sleep.
                            boolean ready = dispatchRequest(take);
                            if (ready) continue;
                        } else if (currentRequest.isTimedOut()) {
                            finishRequest(null, -98);
                        }
                        Thread.sleep(30);
                    }
                    // The executor is gone or shut down, so the worker stops for good; the next
                    // connection starts a new one.
                    return;
                } catch (Exception e) {
                    // Logged and swallowed; the outer loop re-enters the inner loop.
                    logError(e);
                }
            }
        }
    };

    /**
     * Held by the singleton for receiver registration and connectGatt; destroy sets it to null.
     */
    private Context context;

    /**
     * getDefaultAdapter returns null on devices without Bluetooth, which is why every adapter use
     * here checks for null first.
     */
    private BleController(Context context) {
        this.context = context;
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * 注册监听系统蓝牙状态
     */
    private void registerStateReceiver() {
        // Only adapter on/off changes are watched; BluetoothStateReceiver handles them.
        // setListener calls this when a listener is set.
        stateReceiver = new BluetoothStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.registerReceiver(stateReceiver, filter);
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that is swallowed so this can run more than once.
     */
    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            try {
                context.unregisterReceiver(stateReceiver);
            } catch (Exception ignored) {
            }
            stateReceiver = null;
        }
    }

    /**
     * 判断系统蓝牙是否可用
     *
     * @return true-开启，反之-关闭
     */
    boolean isBluetoothEnabled() {
        // False when there is no adapter as well as when Bluetooth is off.
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }


    /**
     * 判断用于Ble扫描的容器是否已经准备好了
     *
     * @return true-准备好了，反之-没有准备好
     */
    boolean isScannerReady() {
        // True while the scanner field is set, which startScan does and stopScan undoes.
        return (bluetoothAdapter != null) && (scanner != null);
    }

    /**
     * Check BLE Hardware available
     */
    boolean hasBleFeature() {
        // Needs both an adapter and the system BLE feature; startScan checks this before it gets a
        // scanner.
        return bluetoothAdapter != null
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 重置蓝牙相关状态
     */
    void resetState() {
        // Calls disconnect before close so the link is told to drop first. Shutting the executor
        // ends the worker loop. Clearing both queues drops every unsent request and unanswered
        // handler without calling their callbacks. Setting connectionState to NONE makes getStatus
        // report the adapter state again.
        disconnect();
        if (gatt != null) {
            gatt.close();
        }
        if (executor != null) {
            executor.shutdown();
        }
        sendFailCount = 0;
        reconnectCount = 0;
        executor = null;
        connected = false;
        gatt = null;
        gattCallback = null;
        mtuNegotiated = false;
        requestQueue.clear();
        pendingResponses.clear();
        currentRequest = null;
        connectionState = BluetoothStatus.NONE.getStatus();
    }

    /**
     * 开始扫描
     *
     * @return true-开启扫描成功，反之-没有开启扫描
     */
    boolean startScan() {
        // Refuses a second start while a scan is running.
        if (bluetoothAdapter == null || scanner != null) {
            return false;
        }
        if (!hasBleFeature()) {
            return false;
        }
        // getBluetoothLeScanner returns null while Bluetooth is off, so the scan cannot start
        // then.
        scanner = bluetoothAdapter.getBluetoothLeScanner();
        if (scanner == null) {
            return false;
        }
        scanCallback = new ScanResultCallback();
        logInfo("startScanBLE");
        try {
            // An empty scanFilters list means no filtering, so every advertiser is reported to
            // ScanResultCallback.
            scanner.startScan(
                    scanFilters,
                    scanSettings,
                    scanCallback
            );
            return true;
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    /**
     * 停止扫描
     *
     * @return {@code true} is successful; {@code false} is failure.
     */
    boolean stopScan() {
        // Nothing to stop when no scan was started.
        if (scanner == null) {
            return false;
        }
        logInfo("stopScanBLE");
        try {
            // Must be the same callback instance passed to startScan, or the platform cannot find
            // the scan to stop.
            scanner.stopScan(scanCallback);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
        // Cleared only after a successful stop, so a later startScan is allowed again.
        scanCallback = null;
        scanner = null;
        return true;
    }

    /**
     * @return {@code true} non-blocking call and check result via {@link GattCallback#onReadRemoteRssi(BluetoothGatt, int, int)}
     */
    boolean readRemoteRssi() {
        // The RSSI value arrives later through GattCallback.onReadRemoteRssi and is passed on to
        // the listener.
        boolean flag = isConnected();
        if (!flag) return false;
        logInfo("start readRemoteRssi");
        return gatt.readRemoteRssi();
    }

    /**
     * @return {@code true} non-blocking call and check result via {@link GattCallback#onServicesDiscovered(BluetoothGatt, int)}
     */
    private boolean discoverServices() {
        boolean flag = isConnected();
        if (!flag) return false;
        logInfo("start discoverServices");
        // Called only from onMtuChanged after the first successful MTU exchange; a false result
        // there leads to disconnect.
        return gatt.discoverServices();
    }

    private BluetoothStatus currentStatus() {
        // Maps the raw int in connectionState back to a BluetoothStatus.
        return BluetoothStatus.findStatus(connectionState);
    }

    /**
     * Returns null before the first getInstance call and again after destroy.
     */
    public static BleController getCurrentInstance() {
        return instance;
    }

    /**
     * Enable bluetooth.
     */
    boolean enableBluetooth() {
        // False when there is no adapter or the platform refuses to enable it.
        return ((bluetoothAdapter != null) && bluetoothAdapter.enable());
    }

    /**
     * Disable bluetooth.
     */
    boolean disableBluetooth() {
        // Returns true without calling disable when Bluetooth is already off.
        return (bluetoothAdapter != null)
                && (!bluetoothAdapter.isEnabled() || bluetoothAdapter.disable());
    }

    /**
     * Null unless isConnected, so the device is known only between STATE_CONNECTED and the reset
     * on disconnect.
     */
    BluetoothDevice getConnectedDevice() {
        if (!isConnected()) {
            return null;
        }
        return gatt.getDevice();
    }

    int getMaxFailCount() {
        return maxFailCount;
    }

    /**
     * 获得当前蓝牙状态
     *
     * @return 当前蓝牙状态
     */
    public BluetoothStatus getStatus() {
        // connectionState holds values from several sources: BluetoothStatus codes, raw
        // BluetoothProfile states from onConnectionStateChange and adapter states from the
        // receiver. While it is NONE, the live adapter state is reported instead; for example,
        // after resetState with Bluetooth on, the adapter's on state is mapped through findStatus.
        BluetoothStatus result = BluetoothStatus.NONE;
        if (connectionState == BluetoothStatus.NONE.getStatus()) {
            if (bluetoothAdapter != null) {
                result = BluetoothStatus.findStatus(bluetoothAdapter.getState());
            }
        } else {
            result = currentStatus();
        }
        return result;
    }

    /**
     * @return True is connected; False is disconnected.
     */
    public boolean isConnected() {
        // connected becomes true at STATE_CONNECTED, before MTU and service discovery, so this is
        // already true while the listener has not yet been told CONNECTED.
        return gatt != null && connected;
    }

    /**
     * 设置最大的发送失败次数
     *
     * @param maxFailCount 最大失败次数,小于等于0时使用5
     */
    void setMaxFailCount(int maxFailCount) {
        // For example, 0 or -3 gives 5 and 3 gives 3; finishRequest disconnects once consecutive
        // failures exceed this value.
        this.maxFailCount = (maxFailCount <= 0 ? 5 : maxFailCount);
    }

    /**
     * 蓝牙断开连接
     */
    void disconnect() {
        // Skipped when not connected or already disconnecting. When userDisconnect is set, the
        // DISCONNECTING status and its listener notice are skipped, but gatt.disconnect still
        // runs.
        if (isConnected() && (currentStatus() != BluetoothStatus.DISCONNECTING)) {
            if (!userDisconnect) {
                connectionState = BluetoothStatus.DISCONNECTING.getStatus();
                if (listener != null) {
                    listener.btStatusChange(BluetoothStatus.DISCONNECTING);
                }
            }
            logInfo("start disconnect");
            // The result arrives in onConnectionStateChange as STATE_DISCONNECTED, which resets
            // the state.
            gatt.disconnect();
        }
    }

    /**
     * Fully release all resources by this controller. Should call in onDestroy().
     */
    void destroy() {
        // listener is cleared first, so the disconnect inside resetState notifies nobody. instance
        // is cleared last, so the next getInstance builds a fresh controller.
        logInfo("--- onDestroy ---");
        listener = null;
        this.resetState();
        unregisterStateReceiver();
        instance = null;
        bluetoothAdapter = null;
        context = null;
    }

    /**
     * @return {@code true} non-blocking call and check result via {@link GattCallback#onMtuChanged(BluetoothGatt, int, int)}
     */
    boolean requestMtu(int mtu) {
        // The outcome arrives in onMtuChanged; during setup, a false result here makes
        // onConnectionStateChange disconnect.
        if (!isConnected()) {
            return false;
        }
        logInfo("start requestMtu " + mtu);
        return gatt.requestMtu(mtu);
    }

    /**
     * 获取BleController实例
     *
     * @param context 上下文
     * @return BleController实例
     */
    static BleController getInstance(Context context) {
        // Double-checked creation: only the first caller's context is kept, and later contexts are
        // ignored until destroy clears instance.
        if (instance == null) {
            synchronized (BleController.class) {
                if (instance == null)
                    instance = new BleController(context);
            }
        }
        return instance;
    }


    /**
     * Events go to the client on several threads: scan results and status changes on the caller's
     * callback thread, notifications and battery level through ThreadUtils tasks.
     */
    public interface ScanCallback2 {
        void onScanResult(@NonNull ScanResult result);

        void onScanFailed(int errorCode);

        void onReadRemoteRssi(int rssi, int status);

        void btStatusChange(@NonNull BluetoothStatus status);

        void batteryLevelUpdate(int percentage);

        void onNotify(@NonNull byte[] value);

        void onMtuChanged(int mtu, int status);

        /**
         * Called by finishRequest when consecutive send failures exceed maxFailCount and the link
         * is being dropped.
         */
        void sendMoreFailDisconnect();
    }

    /**
     * The Bluetooth state receiver exists only while a listener is set; passing null unregisters
     * it.
     */
    void setListener(ScanCallback2 listener) {
        this.listener = listener;
        if (listener != null) {
            registerStateReceiver();
        } else {
            unregisterStateReceiver();
        }
    }

    private void logInfo(String msg) {
        TntBleLog.i(TAG, msg);
    }

    private void logWarning(String msg) {
        TntBleLog.w(TAG, msg);
    }

    private void logError(String msg) {
        TntBleLog.e(TAG, msg);
    }

    private void logError(Exception ex) {
        TntBleLog.e(TAG, ex);
    }

    /**
     * Filters are read only when startScan runs, so changes take effect on the next scan.
     */
    boolean addScanFilter(ScanFilter filter) {
        return scanFilters.add(filter);
    }

    boolean removeScanFilter(ScanFilter filter) {
        return scanFilters.remove(filter);
    }

    void clearScanFilters() {
        scanFilters.clear();
    }


    /**
     * Ignores an empty MAC or an already connected link. Any earlier gatt is closed and dropped
     * before a new connectGatt. CONNECTING is announced only when the state changes, so the 133
     * retry path, which sets CONNECTING before calling here, does not announce it again.
     */
    void connect(String mac) {
        if (TextUtils.isEmpty(mac)) {
            logWarning("not connect mac isEmpty");
            return;
        }
        if (isConnected()) {
            logWarning("wifiConnected,not connect:" + mac);
            return;
        }
        // Closing releases the old GATT client before a new one is opened for the same or another
        // device.
        if (gatt != null) {
            try {
                gatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            gatt = null;
        }
        if (gattCallback != null) {
            gattCallback = null;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed MAC address.
        BluetoothDevice conBtDevice = bluetoothAdapter.getRemoteDevice(mac);
        logInfo("start connect conBtDevice name:" + conBtDevice.getName() + " mac:" + conBtDevice.getAddress());
        gattCallback = new GattCallback();
        // autoConnect false asks for a direct connection attempt instead of waiting in the
        // background for the device.
        gatt = conBtDevice.connectGatt(context, false, gattCallback);
        if (gatt != null) {
            if (connectionState != BluetoothStatus.CONNECTING.getStatus()) {
                connectionState = BluetoothStatus.CONNECTING.getStatus();
                if (listener != null) {
                    listener.btStatusChange(BluetoothStatus.CONNECTING);
                }
            }
        }
    }


    /**
     * 移除请求/应答队列中的请求
     *
     * @param commandID 请求命令ID
     */
    public synchronized void removePending(int commandID) {
        // Walks from the end so that removing index i does not shift entries not yet visited.
        // Every entry whose params contain the id is removed; for example, with params {3}, {5,3}
        // and {7}, removePending(3) leaves only {7}.
        if (pendingResponses.size() > 0) {
            int size = pendingResponses.size();
            for (int i = size - 1; i >= 0; i--) {
                BleRequest req = pendingResponses.get(i);
                int[] params = req.getParams();
                if (containsId(params, commandID)) {
                    pendingResponses.remove(i);
                    TntBleLog.i(TAG, "removeResponseBean:" + Arrays.toString(params));
                }
            }
        }
    }

    /**
     * 往BLE发送指令
     *
     * @param params   指令参数
     * @param payload  指令内容
     * @param callback 执行请求的回调接口
     * @param listener ble回复回调接口
     * @return true-请求已加入队列,false-没有加入队列
     */
    public synchronized boolean sendRequest(int[] params, byte[] payload, PacketListener callback, PacketHandler listener) {
        // Payload is hex-logged at debug level before it is queued.
        TntBleLog.d(TAG, "sendData:" + TntBleCommUtils.getInstance().bytesToHex(payload));
        // Protocol packets always go to the rx characteristic of the voice service; replies come
        // back as notifications on txCharUuid.
        return enqueueWrite(BleUuids.voiceServiceUuid, BleUuids.rxCharUuid, params, payload, callback, listener);
    }

    /**
     * 将写请求加入队列
     *
     * @param serviceUUID        当前ble的ServiceUUID
     * @param characteristicUUID 当前ble的CharacteristicUUID
     * @param params             请求参数
     * @param payload            请求内容
     * @param callback           执行请求的回调接口
     * @param listener           ble回复回调接口
     * @return true-请求已加入队列,false-没有加入队列
     */

    private boolean enqueueWrite(UUID serviceUUID, UUID characteristicUUID,
                                 int[] params, byte[] payload,
                                 PacketListener callback, PacketHandler listener) {
        // The request is stamped with the current time when it is queued. Requests with a listener
        // are also recorded in pendingResponses so notifications can be matched to them by command
        // id; the result returned then comes from that second add.
        BleRequest request = new BleRequest(BleRequest.OperationType.CharacteristicWrite,
                params, serviceUUID, characteristicUUID, payload, callback, listener);
        request.setTimestamp(System.currentTimeMillis());
        boolean result = requestQueue.add(request);
        if (result && listener != null) {
            return pendingResponses.add(request);
        }
        return result;
    }

    /**
     * 根据指定的服务uuid和特性的uuid获取对应的特性
     *
     * @param serviceUUID        指定的服务uuid
     * @param characteristicUUID 指定的特性uuid
     * @return 返回指定的特性,没有则返回Null
     */
    @Nullable
    private BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        // Services are available only after discovery, so before onServicesDiscovered this returns
        // null.
        if (gatt == null) {
            return null;
        }
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service == null) {
            return null;
        }
        return service.getCharacteristic(characteristicUUID);
    }

    /**
     * Same flow as enqueueWrite but with a read operation and no payload; the value read reaches
     * the PacketListener through finishRequest.
     */
    private boolean enqueueRead(UUID serviceUUID, UUID characteristicUUID,
                                int[] params,
                                PacketListener callback, PacketHandler listener) {
        BleRequest request = new BleRequest(BleRequest.OperationType.CharacteristicRead,
                params, serviceUUID, characteristicUUID, null, callback, listener);
        request.setTimestamp(System.currentTimeMillis());
        boolean result = requestQueue.add(request);
        if (result && listener != null) {
            return pendingResponses.add(request);
        }
        return result;
    }

    /**
     * Looks up the CCCD and sets its value locally without writing it; the write to the device is
     * done later by dispatchRequest. Returns null when the characteristic or its CCCD is missing.
     */
    private BluetoothGattDescriptor configureDescriptor(
            UUID serviceUUID, UUID characteristicUUID, boolean enable) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            return null;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleUuids.cccdUuid);
        if (descriptor == null) {
            return null;
        }
        // For example, a characteristic whose properties include PROPERTY_INDICATE (0x20) gets
        // ENABLE_INDICATION_VALUE; otherwise it gets ENABLE_NOTIFICATION_VALUE.
        boolean isIndication = (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0;
        if (enable) {
            descriptor.setValue(isIndication ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                    : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        } else {
            descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        }
        return descriptor;
    }

    /**
     * Returns the CCCD unchanged so a DescriptorWrite can store its own payload in it.
     */
    private BluetoothGattDescriptor getCccdDescriptor(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) {
            return null;
        }
        return characteristic.getDescriptor(BleUuids.cccdUuid);
    }


    /**
     * 使能蓝牙发送数据通知,回复数据
     * @param callback  执行请求的回调接口
     * @return true-执行了响应的请求，false-没有执行响应的请求
     */
    boolean enableNotifications(PacketListener callback) {
        // Two steps happen here: the CCCD write is queued for the worker, and local delivery is
        // switched on at once with setCharacteristicNotification. The device sends notifications
        // only after the queued descriptor write runs.
        BleRequest request = new BleRequest(BleRequest.OperationType.DescriptorWrite,
                BleUuids.voiceServiceUuid, BleUuids.txCharUuid, true, callback, null);
        request.setTimestamp(System.currentTimeMillis());
        // Queued before the descriptor lookup, so the request stays queued even when this method
        // then returns false.
        boolean result = requestQueue.add(request);
        BluetoothGattDescriptor descriptor = configureDescriptor(
                request.getServiceUuid(), request.getCharacteristicUuid(), true);
        if (descriptor == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        return gatt.setCharacteristicNotification(characteristic, true) && result;
    }

    /**
     * 执行读取蓝牙电量的请求
     *
     * @param callback 执行请求的回调接口
     * @return true-执行了相应请求, false-没有执行相应的请求
     */
    boolean readBatteryLevel(PacketListener callback) {
        // Params {-1} and no handler: the request never enters pendingResponses, and the value
        // read reaches only the PacketListener.
        return enqueueRead(BleUuids.batteryServiceUuid, BleUuids.batteryLevelUuid ,
                new int[]{-1}, callback, null);
    }

    /**
     * Same two steps as enableNotifications, but for the battery level characteristic, and enable
     * sets both the CCCD value and local delivery.
     */
    boolean setNotification(boolean enable, PacketListener callback) {
        BleRequest request = new BleRequest(BleRequest.OperationType.DescriptorWrite,
                BleUuids.batteryServiceUuid, BleUuids.batteryLevelUuid, enable, callback, null);
        request.setTimestamp(System.currentTimeMillis());
        boolean result = requestQueue.add(request);
        BluetoothGattDescriptor descriptor = configureDescriptor(
                request.getServiceUuid(), request.getCharacteristicUuid(), enable);
        if (descriptor == null) {
            return false;
        }
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        return gatt.setCharacteristicNotification(characteristic, enable) && result;
    }

    /**
     * Writes right away, outside the queue and the worker, so it does not wait for currentRequest
     * to finish. Its onCharacteristicWrite goes through the same UUID check as queued writes.
     */
    public boolean writeDirect(byte[] value) {
        BluetoothGattCharacteristic characteristic = getCharacteristic(BleUuids.voiceServiceUuid, BleUuids.rxCharUuid);
        if (characteristic == null) {
            return false;
        }
        characteristic.setValue(value);
        logCharacteristic("CharacteristicWrite", characteristic);
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * 检查当前请求的状态
     *
     * @param request 请求
     * @return true-通知有一个请求执行回调, 后续会下发一条新的消息, false-没有进行操作
     */
    private synchronized boolean dispatchRequest(BleRequest request) {

        // Makes the request current before issuing it so the completion callback can find it. When
        // the GATT call itself returns false, finishRequest(null, -99) counts a failure and clears
        // currentRequest, and ready becomes true so the worker takes the next request at once.
        boolean ready = false;
        if (!isConnected() || request == null) {
            return false;
        }
        currentRequest = request;
        TntBleLog.i(TAG, ByteUtils.toHexString(currentRequest.getPayload()) + "-checkRequest-" + Arrays.toString(currentRequest.getParams()));

        switch (request.getOperationType()) {
            case CharacteristicRead: {
                BluetoothGattCharacteristic characteristic =
                        getCharacteristic(request.getServiceUuid(), request.getCharacteristicUuid());
                // Characteristic not found, for example before service discovery: findResponse
                // trims duplicate pending entries for each param, no GATT call is made, and the
                // request stays current until the worker times it out.
                if (characteristic == null) {
                    int[] params = request.getParams();
                    for (int param : params) {
                        findResponse(param);
                    }
                    break;
                }
                logCharacteristic("CharacteristicRead", characteristic);
                ready = gatt.readCharacteristic(characteristic);
                if (!ready) {
                    finishRequest(null, -99);
                    ready = true;
                }
                break;
            }
            case CharacteristicWrite: {
                BluetoothGattCharacteristic characteristic;
                characteristic =
                        getCharacteristic(request.getServiceUuid(), request.getCharacteristicUuid());
                if (characteristic == null) {
                    int[] params = request.getParams();
                    for (int param : params) {
                        findResponse(param);
                    }
                    break;
                }
                characteristic.setValue(request.getPayload());
                logCharacteristic("CharacteristicWrite", characteristic);
                ready = gatt.writeCharacteristic(characteristic);
                if (!ready) {
                    finishRequest(null, -99);
                    ready = true;
                }
                break;
            }
            case DescriptorRead: {
                BluetoothGattDescriptor descriptor =
                        getCccdDescriptor(request.getServiceUuid(), request.getCharacteristicUuid());
                if (descriptor == null) {
                    int[] params = request.getParams();
                    for (int param : params) {
                        findResponse(param);
                    }
                    break;
                }
                logDescriptor("DescriptorRead", descriptor);
                ready = gatt.readDescriptor(descriptor);
                if (!ready) {
                    finishRequest(null, -99);
                    ready = true;
                }
                break;
            }
            case DescriptorWrite: {
                // When isPending is true, configureDescriptor fills in the enable value
                // (indication or notification); otherwise the bare CCCD is used and the request
                // payload is written into it.
                BluetoothGattDescriptor descriptor =
                        request.isPending() ? configureDescriptor
                                (request.getServiceUuid(), request.getCharacteristicUuid(), request.isPending())
                                : getCccdDescriptor(request.getServiceUuid(), request.getCharacteristicUuid());
                if (descriptor == null) {
                    int[] params = request.getParams();
                    for (int param : params) {
                        findResponse(param);
                    }
                    break;
                }
                if (!request.isPending()) {
                    descriptor.setValue(request.getPayload());
                }
                logDescriptor("DescriptorWrite", descriptor);
                ready = gatt.writeDescriptor(descriptor);
                if (!ready) {
                    finishRequest(null, -99);
                    ready = true;
                }
                break;
            }
            // Unknown operation type: nothing is issued and the request is dropped without calling
            // its callback.
            default:
                currentRequest = null;
                break;
        }
        return ready;
    }

    /**
     * 请求执行完成之后进行相应的回调并发起下一条请求
     *
     * @param value      回调的数据
     * @param statusCode 当前请求的状态码(0-正常响应;其他-错误)
     */
    private void finishRequest(byte[] value, int statusCode) {
        // Counts consecutive failures: any status other than GATT_SUCCESS adds one, and success
        // resets the count to 0. With maxFailCount 5, the sixth failure in a row clears both
        // queues and disconnects. The PacketListener then gets the value and status on whichever
        // thread called this, and only after that is currentRequest cleared.
        if (currentRequest == null) {
            return;
        }
        PacketListener callback = currentRequest.getCallback();
        byte[] valuesPay = currentRequest.getPayload();
        TntBleLog.i(TAG, ByteUtils.toHexString(valuesPay) + "-callBackRequest:" + Arrays.toString(currentRequest.getParams()) + " status:" + statusCode);
        if (statusCode != BluetoothGatt.GATT_SUCCESS) {
            sendFailCount++;
            TntBleLog.i(TAG, "sendFailCount:" + sendFailCount);
            if (sendFailCount > maxFailCount) {
                requestQueue.clear();
                pendingResponses.clear();
                if (isConnected()) {
                    this.gatt.disconnect();
                    if (listener != null) {
                        listener.sendMoreFailDisconnect();
                    }
                }
            }
        } else {
            sendFailCount = 0;
        }
        if (callback != null) {
            callback.onChunk(value, statusCode);
        }
        currentRequest = null;
    }

    private void logCharacteristic(String tag, BluetoothGattCharacteristic characteristic) {
        // Skips building the log string when logging is off or the level is above DEBUG.
        if (!TntBleLog.logEnabled || (TntBleLog.logLevel > Log.DEBUG)) {
            return;
        }
        TntBleLog.d(TAG, characteristic.getUuid()
                + " " + tag
                + " Arrays_value: "
                + ByteUtils.toHexString(characteristic.getValue()));
    }

    private void logDescriptor(String tag, BluetoothGattDescriptor descriptor) {
        if (!TntBleLog.logEnabled || (TntBleLog.logLevel > Log.DEBUG)) {
            return;
        }
        TntBleLog.d(TAG, descriptor.getCharacteristic().getUuid()
                + "(" + descriptor.getUuid() + ") "
                + tag
                + " Arrays_value: "
                + ByteUtils.toHexString(descriptor.getValue()));
    }

    /**
     * 判断数组中是否包含指定元素
     *
     * @param array 元素数组
     * @param id    要查找的元素
     * @return true-包含, false-不包含
     */
    private boolean containsId(int[] array, int id) {
        // Linear scan of the request's params; one request can answer to several command ids.
        for (int p : array) {
            if (p == id) return true;
        }
        return false;
    }

    /**
     * 从应答队列中获取指定的命令,并移除重复的项
     *
     * @param id 命令
     * @return 队列中的命令
     */
    private synchronized BleRequest findResponse(int id) {
        // Scans from the end, so the first match kept is the most recently added entry, and every
        // older entry with the same id is removed. For example, pending [A{5}, B{7}, C{5}] and
        // findResponse(5) returns C and leaves [B, C]. The returned entry itself stays queued; the
        // caller decides whether to remove it.
        BleRequest result = null;
        int size = pendingResponses.size();
        if (size > 0) {
            for (int i = pendingResponses.size() - 1; i >= 0; i--) {
                BleRequest bleRequest = pendingResponses.get(i);
                int[] params = bleRequest.getParams();
                if (containsId(params, id)) {
                    if (result == null) {
                        result = pendingResponses.get(i);
                    } else {
                        pendingResponses.remove(i);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Fixed at 0.
     */
    int getHandshakeType() {
        return 0;
    }


    /**
     * 定义自己需要的Ble框架需要的监听回传函数
     */
    public class GattCallback extends BluetoothGattCallback {
        /**
         * Characteristic的数据改变了,一般是ble通知的数据
         *
         * @param gatt           gatt
         * @param characteristic 蓝牙改变
         */
        @Override
        public synchronized void onCharacteristicChanged(BluetoothGatt gatt,
                                                         final BluetoothGattCharacteristic characteristic) {
            // synchronized locks this GattCallback, not BleController, so pendingResponses changes
            // below take the outer lock separately. Any incoming notification resets sendFailCount
            // to 0.
            super.onCharacteristicChanged(gatt, characteristic);
            logCharacteristic("onCharacteristicChanged"
                    + "-Thread:" + Thread.currentThread().getName(), characteristic);
            sendFailCount = 0;
            // Battery level is read as one unsigned byte at offset 0 and handed to the listener on
            // a ThreadUtils task.
            if (BleUuids.batteryLevelUuid.equals(characteristic.getUuid())) {
                if (listener != null) {
                    ThreadUtils.execute(() -> listener.batteryLevelUpdate(
                            characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8,0)
                    ),"batteryLevelUpdate");
                }
                return;
            }
            final byte[] value = characteristic.getValue();

            //处理收到的蓝牙数据
            if (!BleUuids.txCharUuid.equals(characteristic.getUuid()) || value == null || value.length <= 0) {
                return;
            }
            // Byte 0 selects the message kind. For kind 1, a command id read from offset 1 is
            // matched against pendingResponses; kinds 2 and 4 go to the pending requests
            // registered under ids 29 and 101, and other kinds are dropped.
            int msgId = TntBleCommUtils.getInstance().getMessageType(value, 0);
            switch (msgId) {
                case 1: {
                    int replyCommand = TntBleCommUtils.getInstance().getCommandId(value,1);
                    int tempID = replyCommand;

                    // The entry is looked up, not removed; whether it is removed depends on the
                    // command id check below.
                    BleRequest request = findResponse(tempID);
                    if (request != null) {
                        // 这些命令会收到多次回复,应答保留在队列中
                        if ((replyCommand != 11) &&
                                (replyCommand != 26) &&
                                (replyCommand != 28) &&
                                (replyCommand != 35) &&
                                (replyCommand != 50) &&
                                (replyCommand != 52) &&
                                (replyCommand != 61)) {
                            // The BleController lock is needed here because this method holds only
                            // the GattCallback lock, while removePending and findResponse lock
                            // BleController.
                            synchronized (BleController.this) {
                                pendingResponses.remove(request);
                            }
                        }


                        final PacketHandler handler = request.getListener();
                        if (handler != null) {
                            TntBleLog.i(TAG, "onCallback: " + tempID);
                            // 这些命令在当前回调线程中同步处理,其余命令切换线程处理
                            if ((replyCommand == 11) ||
                                    (replyCommand == 20) ||
                                    (replyCommand == 26) ||
                                    (replyCommand == 28) ||
                                    (replyCommand == 35) ||
                                    (replyCommand == 50) ||
                                    (replyCommand == 52) ||
                                    (replyCommand == 61)) {
                                // The packet is handled on the GATT callback thread before this
                                // method returns; id 20 runs here too, even though its entry was
                                // removed above.
                                handler.handlePacket(value);
                            } else {
                                ThreadUtils.execute(() -> {
                                    handler.handlePacket(value);
                                }, (tempID + "-onCallback"));
                            }
                        }
                    } else {
                        // A reply that no pending request is waiting for is passed to the listener
                        // as a plain notification.
                        if (listener != null) {
                            ThreadUtils.execute(() -> listener.onNotify(value),"bleNotify");
                        }
                    }
                }
                break;
                case 2: {
                    // The pending entry for id 29 is not removed, so every kind-2 packet reaches
                    // that same handler until it is removed elsewhere.
                    BleRequest request = findResponse(29);
                    if (request != null) {
                        final PacketHandler handler = request.getListener();
                        if (handler != null) {
                            handler.handlePacket(value);
                        }
                    } else {
                        logWarning("File Sync Callback is Null");
                    }
                }
                break;
                case 4: {
                    // Same rule as kind 2, but for the request registered under id 101.
                    BleRequest request = findResponse(101);
                    if (request != null) {
                        final PacketHandler handler = request.getListener();
                        if (handler != null) {
                            handler.handlePacket(value);
                        }
                    } else {
                        logWarning("Ble Rate Test Callback is Null");
                    }
                }
                break;
                default:
                    break;
            }
        }

        /**
         * 调用 readCharacteristic() 之后,读取结果通过该回调返回。
         * 如果当前请求未超时且特性一致,则结束当前请求。
         *
         * @param gatt           gatt
         * @param characteristic 蓝牙改变
         * @param status         蓝牙读取消息的状态
         */
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Ignored when there is no current request, when it has timed out (the worker finishes
            // those with -98) or when the UUID differs; otherwise the value read and the status go
            // to finishRequest.
            super.onCharacteristicRead(gatt, characteristic, status);
            logCharacteristic("onCharacteristicRead: " + status, characteristic);
            if ((currentRequest != null) && !currentRequest.isTimedOut()) {
                if (Objects.equals(currentRequest.getCharacteristicUuid(), characteristic.getUuid())) {
                    finishRequest(characteristic.getValue(), status);
                }
            }
        }


        /**
         * 当尝试写入一个特定的BluetoothGattCharacteristic时，这个过程是异步，完成后，这个方法就会被回调.
         *
         * @param gatt                 gatt
         * @param characteristic       蓝牙改变
         * @param status  the result of the {@link BluetoothGatt#writeCharacteristic} operation
         */
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            // characteristic.getValue() here is the value just written, which the PacketListener
            // receives together with the write status.
            super.onCharacteristicWrite(gatt, characteristic, status);
            logCharacteristic("onCharacteristicWrite: " + status, characteristic);
            if ((currentRequest != null) && !currentRequest.isTimedOut()) {
                if (Objects.equals(currentRequest.getCharacteristicUuid(), characteristic.getUuid())) {
                    finishRequest(characteristic.getValue(), status);
                }
            }
        }

        /**
         * This callback is triggered when the connection states are changed.
         *
         * @param gatt     gatt
         * @param errorCode  错误码
         * @param newState 新的状态
         */
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int errorCode, int newState) {
            // The new state is compared with the raw stored value, so a repeated state is dropped
            // before any listener notice.
            super.onConnectionStateChange(gatt, errorCode, newState);
            BluetoothStatus state = BluetoothStatus.findStatus(newState);
            logInfo("onConnectionStateChange:errorCode: " + errorCode + " newState: " + state);
            if (connectionState == newState) {
                // The state has not changed.
                return;
            }
            connectionState = newState;
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
                    // A new executor is created for each connection. The worker starts before
                    // connected is set, and it waits in its poll loop until isConnected is true.
                    executor = ThreadUtils.createExecutor("ble-loops");
                    executor.execute(workerRunnable);
                    connected = true;

                    // Setup continues in onMtuChanged. The return means CONNECTED is not announced
                    // here; onServicesDiscovered announces it once services are known.
                    if (!requestMtu(mtuSize)) {
                        disconnect();
                    }
                    return;
                case BluetoothProfile.STATE_DISCONNECTED:
                    // A disconnect marked with userDisconnect resets everything and clears the
                    // flag without telling the listener.
                    if (userDisconnect) {
                        resetState();
                        userDisconnect = false;
                        return;
                    }
                    // Status 133 on a link that never came up is the generic GATT error; up to
                    // BLE_RECONNECT_COUNT (5) retries are made before giving up.
                    if (errorCode == 133 && !connected) {
                        reconnectCount++;
                        logWarning("reconnectBleCount:" + reconnectCount);
                        if (reconnectCount <= BLE_RECONNECT_COUNT) {
                            // The retry reuses the MAC of the current gatt. connectionState is set
                            // to CONNECTING first, so connect does not repeat that notice.
                            // reconnectCount is cleared only by resetState, so it counts across
                            // retries: the sixth 133 gives 6 > 5 and falls through to the reset.
                            if (BleController.this.gatt != null) {
                                connectionState = BluetoothStatus.CONNECTING.getStatus();
                                connect(BleController.this.gatt.getDevice().getAddress());
                                return;
                            } else {
                                logWarning("bluetoothGatt is null");
                            }
                        }
                    }
                    // resetState sets connectionState back to NONE, but the listener still gets
                    // the status mapped from newState, which was worked out before the reset.
                    resetState();
                    break;
                default:
                    break;
            }
            // Other states, such as the platform's connecting or disconnecting states, are passed
            // to the listener unchanged after being stored.
            if (listener != null) {
                listener.btStatusChange(state);
            }
        }


        @Override
        public void onDescriptorRead(BluetoothGatt gatt,
                                     BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            logDescriptor("onDescriptorRead: " + status, descriptor);
            // Descriptor completions are matched by the UUID of the parent characteristic, because
            // requests store only characteristic UUIDs.
            if ((currentRequest != null) && !currentRequest.isTimedOut()) {
                if (Objects.equals(currentRequest.getCharacteristicUuid(),
                        descriptor.getCharacteristic().getUuid())) {
                    finishRequest(descriptor.getValue(), status);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt,
                                      BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorWrite(gatt, descriptor, status);
            logDescriptor("onDescriptorWrite: " + status, descriptor);
            if ((currentRequest != null) && !currentRequest.isTimedOut()) {
                if (Objects.equals(currentRequest.getCharacteristicUuid(),
                        descriptor.getCharacteristic().getUuid())) {
                    // The PacketListener receives the descriptor value as written, such as the
                    // enable or disable bytes.
                    finishRequest(descriptor.getValue(), status);
                }
            }
        }

        /**
         * MTU值进行修改
         * 首次协商成功后开始发现服务,失败则断开连接
         *
         * @param gatt gatt
         * @param mtu  协商好的mtu
         * @param status 蓝牙修改消息的状态
         */
        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            logInfo("onMtuChanged: " + mtu + " status: " + status);
            // mtuSize keeps the last successful value, which the next connection's requestMtu asks
            // for again.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mtuSize = mtu;
            }
            // mtuNegotiated is false only for the first MTU result after resetState. That first
            // result drives setup, where failure disconnects and success starts service discovery;
            // later results are only passed to the listener.
            if (!mtuNegotiated) {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    disconnect();
                    return;
                }
                mtuNegotiated = true;
                boolean discovered = discoverServices();
                if (!discovered) disconnect();
            } else if (listener != null) {
                listener.onMtuChanged(mtu, status);
            }
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyRead(gatt, txPhy, rxPhy, status);
            logInfo("onPhyRead txPhy:" + txPhy + " rxPhy:" + rxPhy + " status:" + status);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            super.onPhyUpdate(gatt, txPhy, rxPhy, status);
            logInfo("onPhyUpdate txPhy:" + txPhy + " rxPhy:" + rxPhy + " status:" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
            // The RSSI value and status are passed to the listener with no other state change.
            logInfo("onReadRemoteRssi: " + rssi + " status: " + status);
            if (listener != null) {
                listener.onReadRemoteRssi(rssi, status);
            }
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
            logInfo("onReliableWriteCompleted: " + status);
        }

        /**
         * 服务发现完成时回调。
         * 成功时状态置为已连接并通知监听者,失败则断开连接。
         * @param gatt 与远程设备通讯的GATT客户端
         * @param status 服务发现的状态,成功为 GATT_SUCCESS
         */
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            logInfo("onServicesDiscovered status: " + status);
            // Only here does the listener see CONNECTED, after both the MTU exchange and service
            // discovery have succeeded.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                connectionState = BluetoothStatus.CONNECTED.getStatus();
                if (listener != null) {
                    listener.btStatusChange(BluetoothStatus.CONNECTED);
                }
            } else {
                disconnect();
            }
        }
    }

    /**
     * Forwards scan results and failures to the listener; with no listener set, results are
     * dropped.
     */
    private class ScanResultCallback extends ScanCallback {
        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
            // scanSettings set no report delay, and batch results are only logged, never
            // forwarded.
            logInfo("onBatchScanResults: " + Arrays.deepToString(results.toArray()));
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            logError("onScanFailed. errorCode: " + errorCode);
            if (listener != null) {
                listener.onScanFailed(errorCode);
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Each advertisement is forwarded, so the listener sees the same device many times
            // during a scan.
            super.onScanResult(callbackType, result);
            if (listener != null) {
                listener.onScanResult(result);
            }
        }
    }

    /**
     * Keeps connectionState in step with adapter on/off changes and resets the controller when
     * Bluetooth turns off.
     */
    private class BluetoothStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra gives -1, which is still stored and mapped through findStatus.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                // Overwrites any GATT connection state with the adapter state; getStatus then
                // reports this adapter state.
                connectionState = state;
                BluetoothStatus bleStatus = BluetoothStatus.findStatus(state);
                logInfo("BtStatusReceiver: " + bleStatus.toString());
                if (listener != null) {
                    listener.btStatusChange(bleStatus);
                }
                if (bleStatus == BluetoothStatus.OFF) {
                    // Bluetooth turning off drops the link, the queues and the worker; resetState
                    // then sets connectionState to NONE, replacing the adapter state just stored.
                    resetState();
                }
            }
        }
    }
}
