/*
 * Base for the pen's request commands: a subclass only builds the packet bytes, and doTask writes
 * them to the device through BleManager. doTask sends nothing when the device, the characteristic
 * or the packet is null, and it takes the service UUID from the characteristic's own service, so
 * both UUIDs always match.
 */
package com.lansalix.pen_sdk.command.request;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.callback.BleWriteCallback;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.exception.BleException;
import com.lansalix.pen_sdk.ble.utils.HexUtil;
import com.lansalix.pen_sdk.tasks.BaseTask;

public abstract class BaseRequestTask extends BaseTask {

    protected BleDevice bleDevice;
    protected BluetoothGattCharacteristic characteristic;

    public BaseRequestTask(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        this.bleDevice = bleDevice;
        this.characteristic = characteristic;
    }



    @Override
    public void doTask() {

        if(bleDevice == null || characteristic == null){
            return;
        }

        String service_uuid = characteristic.getService().getUuid().toString();
        String write_uuid = characteristic.getUuid().toString();
        // getDataBytes runs again for the log and again for the write, so the packet is built, and
        // often logged by the subclass, three times per send.
        if(getDataBytes()==null){
            return;
        }

        Log.i(BleAgent.TAG, "service_uuid=" + service_uuid +
                "--write_uuid=" + write_uuid + "--"+
                bleDevice.getName() + "--" +
                "getDataBytes=" + HexUtil.formatHexString(getDataBytes()));

        BleManager.getInstance().write(
                bleDevice,
                service_uuid,
                write_uuid,
                getDataBytes(),
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                    }

                    @Override
                    public void onWriteFailure(final BleException exception) {

                    }
                });

    }

    /**
     * Package-private, so only classes in this package can supply a packet; returning null skips
     * the send.
     */
    abstract byte[] getDataBytes();

}
