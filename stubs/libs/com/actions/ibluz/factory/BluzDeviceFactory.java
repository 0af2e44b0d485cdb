// Stand-in for com.actions.ibluz.factory.BluzDeviceFactory of the vendor's Bluetooth SDK (not
// served). getDevice gives a GATT link over the service/characteristic UUIDs set with setUUID
// ("keyServiceUUID", "keyWriteCharacteristicUUID", "keyReadCharacteristicUUID").
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.HashMap;
import java.util.UUID;

public class BluzDeviceFactory {

    private static final HashMap<String, UUID> UUIDS = new HashMap<>();

    public static void setUUID(HashMap<String, UUID> uuids) {
        synchronized (UUIDS) {
            UUIDS.clear();
            if (uuids != null) {
                UUIDS.putAll(uuids);
            }
        }
    }

    /** Only the "BLE" kind is available; any other kind gives null. */
    public static IBluzDevice getDevice(Context context, String type) {
        if (!"BLE".equalsIgnoreCase(type)) {
            return null;
        }
        synchronized (UUIDS) {
            return new BleDevice(context, UUIDS.get("keyServiceUUID"), UUIDS.get("keyWriteCharacteristicUUID"));
        }
    }

    private static final class BleDevice implements IBluzDevice, IBluzDevice.IO {
        private final Context context;
        private final UUID serviceUuid;
        private final UUID writeUuid;
        private volatile BluetoothGatt gatt;
        private volatile BluetoothGattCharacteristic writeCharacteristic;
        private volatile OnConnectionListener listener;

        BleDevice(Context context, UUID serviceUuid, UUID writeUuid) {
            this.context = context.getApplicationContext();
            this.serviceUuid = serviceUuid;
            this.writeUuid = writeUuid;
        }

        @Override
        public IO getIO() {
            return this;
        }

        @Override
        public void connect(BluetoothDevice device) {
            gatt = device.connectGatt(context, false, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        writeCharacteristic = null;
                        OnConnectionListener l = listener;
                        if (l != null) {
                            l.onDisconnected(g.getDevice());
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    // the link can come up before connectGatt returns: keep it for write() now
                    gatt = g;
                    BluetoothGattService service = serviceUuid == null ? null : g.getService(serviceUuid);
                    writeCharacteristic = service == null || writeUuid == null ? null : service.getCharacteristic(writeUuid);
                    OnConnectionListener l = listener;
                    if (l != null && writeCharacteristic != null) {
                        l.onConnected(g.getDevice());
                    }
                }
            });
        }

        @Override
        public boolean write(byte[] data) {
            BluetoothGatt g = gatt;
            BluetoothGattCharacteristic ch = writeCharacteristic;
            if (g == null || ch == null) {
                return false;
            }
            ch.setValue(data);
            return g.writeCharacteristic(ch);
        }

        @Override
        public void setOnConnectionListener(OnConnectionListener listener) {
            this.listener = listener;
        }

        @Override
        public void release() {
            BluetoothGatt g = gatt;
            gatt = null;
            if (g != null) {
                g.disconnect();
                g.close();
            }
        }
    }
}
