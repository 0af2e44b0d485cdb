// Stand-in for com.actions.ibluz.factory.IBluzDevice of the vendor's Bluetooth SDK (not served):
// a device link that OTAManager writes through.
package com.actions.ibluz.factory;

import android.bluetooth.BluetoothDevice;

public interface IBluzDevice {

    IO getIO();

    void connect(BluetoothDevice device);

    void setOnConnectionListener(OnConnectionListener listener);

    void release();

    /** The byte channel to the device. */
    interface IO {
        boolean write(byte[] data);
    }

    interface OnConnectionListener {
        void onConnected(BluetoothDevice device);

        void onDisconnected(BluetoothDevice device);
    }

    interface OnDiscoveryListener {
    }
}
