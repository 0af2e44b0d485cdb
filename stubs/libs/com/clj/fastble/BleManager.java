// Replacement for unserved FastBle (com.clj.fastble): a thin layer over the in-tree BLE core
// com.lansalix.pen_sdk.ble.
package com.clj.fastble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;

import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleReadCallback;
import com.clj.fastble.callback.BleScanAndConnectCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.BleScanRuleConfig;
import com.lansalix.pen_sdk.ble.callback.BleGattCallback;
import com.lansalix.pen_sdk.ble.callback.BleScanCallback;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;

import java.util.List;

/**
 * Its own core manager, so disconnecting here leaves the pen SDK's links alone.
 */
public class BleManager {

    private static volatile BleManager sInstance;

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

    private final com.lansalix.pen_sdk.ble.BleManager core = new com.lansalix.pen_sdk.ble.BleManager();

    public void init(Application app) {
        core.init(app);
    }

    public void initScanRule(BleScanRuleConfig config) {
        core.initScanRule(config == null ? null : config.getCore());
    }

    public BleManager enableLog(boolean enable) {
        core.enableLog(enable);
        return this;
    }

    public BleManager setReConnectCount(int count, long interval) {
        core.setReConnectCount(count, interval);
        return this;
    }

    public BleManager setConnectOverTime(long time) {
        core.setConnectOverTime(time);
        return this;
    }

    public BleManager setOperateTimeout(int timeout) {
        core.setOperateTimeout(timeout);
        return this;
    }

    public void disconnectAllDevice() {
        core.disconnectAllDevice();
    }

    public void destroy() {
        core.destroy();
    }

    public boolean isConnected(BleDevice bleDevice) {
        return core.isConnected(bleDevice);
    }

    /**
     * Scans under the rule until the first matching device, reports it through onScanFinished
     * (null if none before the timeout) and connects to it.
     */
    public void scanAndConnect(final BleScanAndConnectCallback callback) {
        core.scan(new BleScanCallback() {
            private BleDevice found;

            @Override
            public void onScanStarted(boolean success) {
                callback.onScanStarted(success);
            }

            @Override
            public void onScanning(BleDeviceMessage message) {
                if (found != null) {
                    return;
                }
                found = new BleDevice(message.getBleDevice());
                callback.onScanning(found);
                core.cancelScan();
            }

            @Override
            public void onScanFinished(List<com.lansalix.pen_sdk.ble.data.BleDevice> scanResultList) {
                callback.onScanFinished(found);
                if (found != null) {
                    core.connect(found, gattCallback(callback));
                }
            }
        });
    }

    private static BleDevice wrap(com.lansalix.pen_sdk.ble.data.BleDevice d) {
        return d == null || d instanceof BleDevice ? (BleDevice) d : new BleDevice(d);
    }

    private static BleGattCallback gattCallback(final com.clj.fastble.callback.BleGattCallback callback) {
        return new BleGattCallback() {
            @Override
            public void onStartConnect() {
                callback.onStartConnect();
            }

            @Override
            public void onConnectFail(com.lansalix.pen_sdk.ble.data.BleDevice bleDevice,
                                      com.lansalix.pen_sdk.ble.exception.BleException exception) {
                callback.onConnectFail(wrap(bleDevice), BleException.of(exception));
            }

            @Override
            public void onConnectSuccess(com.lansalix.pen_sdk.ble.data.BleDevice bleDevice, BluetoothGatt gatt, int status) {
                callback.onConnectSuccess(wrap(bleDevice), gatt, status);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, com.lansalix.pen_sdk.ble.data.BleDevice device,
                                       BluetoothGatt gatt, int status) {
                callback.onDisConnected(isActiveDisConnected, wrap(device), gatt, status);
            }
        };
    }

    public void notify(BleDevice bleDevice, String serviceUuid, String notifyUuid, final BleNotifyCallback callback) {
        core.notify(bleDevice, serviceUuid, notifyUuid, new com.lansalix.pen_sdk.ble.callback.BleNotifyCallback() {
            @Override
            public void onNotifySuccess() {
                callback.onNotifySuccess();
            }

            @Override
            public void onNotifyFailure(com.lansalix.pen_sdk.ble.exception.BleException exception) {
                callback.onNotifyFailure(BleException.of(exception));
            }

            @Override
            public void onCharacteristicChanged(byte[] data) {
                callback.onCharacteristicChanged(data);
            }
        });
    }

    public void read(BleDevice bleDevice, String serviceUuid, String readUuid, final BleReadCallback callback) {
        core.read(bleDevice, serviceUuid, readUuid, new com.lansalix.pen_sdk.ble.callback.BleReadCallback() {
            @Override
            public void onReadSuccess(byte[] data) {
                callback.onReadSuccess(data);
            }

            @Override
            public void onReadFailure(com.lansalix.pen_sdk.ble.exception.BleException exception) {
                callback.onReadFailure(BleException.of(exception));
            }
        });
    }

    public void write(BleDevice bleDevice, String serviceUuid, String writeUuid, byte[] data, final BleWriteCallback callback) {
        core.write(bleDevice, serviceUuid, writeUuid, data, new com.lansalix.pen_sdk.ble.callback.BleWriteCallback() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                callback.onWriteSuccess(current, total, justWrite);
            }

            @Override
            public void onWriteFailure(com.lansalix.pen_sdk.ble.exception.BleException exception) {
                callback.onWriteFailure(BleException.of(exception));
            }
        });
    }
}
