/*
 * Runs one firmware update through SJOTA. The constructor records the name of the pen connected at
 * that moment. run() then reads the firmware file and sets up the SJOTA instance with the adapter,
 * the forwarding scan and GATT callbacks, the caller's update callback, the pen name and the
 * firmware bytes, and calls startUpdate() last. From then on, scan and GATT events land on the two
 * callback objects and go straight to SJOTA, which drives the transfer; this class only wires it
 * up and reports a failed start.
 */
package com.lansalix.pen_sdk.command;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.obralia.sjotakit.SJOTA;
import com.obralia.sjotakit.SJOTAUpdateCallBack;
import com.obralia.sjotakit.SJOTAUpdateState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Pushes a firmware file to the pen through SJOTA: reads the file, hands SJOTA the adapter and the
 * scan and GATT callbacks that forward to it, and starts the update for the pen that was connected
 * when the push was asked for.
 */
public class OtaPushRunnable implements Runnable {

    private final Context context;
    private final SJOTA ota;
    private final String otaFilePath;
    private final SJOTAUpdateCallBack updateCallBack;
    private final String deviceName;

    public OtaPushRunnable(Context context, SJOTA ota, String otaFilePath, SJOTAUpdateCallBack updateCallBack) {
        this.context = context;
        this.ota = ota;
        this.otaFilePath = otaFilePath;
        this.updateCallBack = updateCallBack;
        // The name is taken here rather than in run(), so a later change of connection doesn't
        // change the target. With no agent or no connected device, the name is null.
        BleDeviceMessage current = SpsAgent.getBleAgent() == null ? null : SpsAgent.getBleAgent().getCurrentConnectedDevice();
        this.deviceName = current == null ? null : current.getName();
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results without a scan record are dropped before they reach SJOTA.
            if (result != null && result.getScanRecord() != null) {
                ota.onScanResult(context, callbackType, result);
            }
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            ota.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            ota.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            ota.onCharacteristicChanged(gatt, characteristic);
        }

        // This overload passes the value separately; storing it on the characteristic lets both
        // overloads forward the same two arguments to ota.
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            characteristic.setValue(value);
            ota.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            ota.onCharacteristicWrite(gatt, characteristic, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            ota.onMtuChanged(gatt, mtu, status);
        }
    };

    @Override
    public void run() {
        // A null path or an unreadable file yields an empty array, and that array is still handed
        // to SJOTA.
        byte[] firmware = readFile(otaFilePath);
        ota.setBluetoothAdapter(BluetoothAdapter.getDefaultAdapter());
        ota.setScanCallback(scanCallback);
        ota.setGattCallback(gattCallback);
        ota.setUpdateCallBack(updateCallBack);
        ota.setNeedConnectDeviceName(deviceName);
        ota.setUpDateBuffer(firmware);
        try {
            ota.startUpdate();
        } catch (IllegalAccessException | RuntimeException e) {
            Log.e(BleAgent.TAG, "OtaPushRunnable::startUpdate", e);
            if (updateCallBack != null) {
                HashMap<String, Object> info = new HashMap<>();
                info.put("code", SJOTAUpdateState.OTAUpdataStateError);
                info.put("msg", String.valueOf(e.getMessage()));
                updateCallBack.updateInfo(info);
            }
        }
    }

    /** The whole file, or an empty array when it cannot be read (SJOTA then reports the error). */
    private static byte[] readFile(String path) {
        if (path == null) {
            return new byte[0];
        }
        File file = new File(path);
        try (InputStream in = new FileInputStream(file)) {
            // The array is sized from the file length taken before reading.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked for, so the loop continues until the array is
            // full or read returns -1 at end of file.
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return data;
        } catch (IOException e) {
            Log.e(BleAgent.TAG, "OtaPushRunnable::readFile " + path, e);
            return new byte[0];
        }
    }
}
