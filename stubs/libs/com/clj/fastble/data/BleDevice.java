// Replacement for unserved FastBle (com.clj.fastble): a thin layer over the in-tree BLE core
// com.lansalix.pen_sdk.ble.
package com.clj.fastble.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;

public class BleDevice extends com.lansalix.pen_sdk.ble.data.BleDevice {

    public BleDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestampNanos) {
        super(device, rssi, scanRecord, timestampNanos);
    }

    /** The same device as seen by the core. */
    public BleDevice(com.lansalix.pen_sdk.ble.data.BleDevice core) {
        super(core.getDevice(), core.getRssi(), core.getScanRecord(), core.getTimestampNanos());
    }

    protected BleDevice(Parcel in) {
        super(in);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
