package com.mivenix.farosh.hosts;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.util.UUID;

/**
 * Part of the Bluetooth device stand-ins: sits between Robolectric's shadow gatt and the app's
 * callback, hands the app every event and lets the device see each write and answer it.
 */
public abstract class GattRelay extends BluetoothGattCallback {
    public final BluetoothGatt gatt;
    public final BluetoothGattCallback app;

    protected GattRelay(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
    }

    /** The device notifies the app of a characteristic's new value (nothing when it has no such service). */
    public void notify(UUID serviceId, UUID charId, byte[] value) {
        BluetoothGattService s = gatt.getService(serviceId);
        if (s == null) {
            return;
        }
        BluetoothGattCharacteristic ch = s.getCharacteristic(charId);
        ch.setValue(value);
        app.onCharacteristicChanged(gatt, ch, value.clone());
    }

    /** A value the app wrote to the characteristic, once the app has heard the write is done. */
    protected abstract void written(UUID charId, byte[] value);

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
        byte[] value = ch.getValue() == null ? new byte[0] : ch.getValue().clone();
        app.onCharacteristicWrite(g, ch, status);
        written(ch.getUuid(), value);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
        app.onDescriptorWrite(g, d, status);
    }

    @Override
    public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
        app.onMtuChanged(g, mtu, status);
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value, int status) {
        app.onCharacteristicRead(g, ch, value, status);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
        app.onCharacteristicChanged(g, ch, value);
    }
}
