package com.torsatec.hosts;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.AppFotaPushRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.BtCloseRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetStateRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStartRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.StorageRsp;
import com.torsatec.penblesdk.impl.ble.BleAgentListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Keeps what the pen SDK tells its listener, as text ("fail:REASON", "status:STATE", ...) and the
 * devices scanned, and lets a test wait for them.
 */
public class PenEvents implements BleAgentListener {
    public final List<String> events = new ArrayList<>();
    public final List<BleDevice> devices = new ArrayList<>();

    private synchronized void add(String e) {
        events.add(e);
    }

    public synchronized boolean has(String e) {
        return events.contains(e);
    }

    /** Waits (up to 30 s, for a loaded machine) until the condition holds. */
    public static boolean await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 30_000;
        try {
            while (System.currentTimeMillis() < end) {
                if (condition.call()) return true;
                Thread.sleep(10);
            }
            return condition.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override public synchronized void scanBaleDeviceReceiver(@NonNull BleDevice device) { devices.add(device); }
    @Override public void scanFail(@NonNull Constants.ScanFailed status) { add("scanFail:" + status); }
    @Override public void bleConnectFail(@NonNull Constants.ConnectBleFailed status) { add("fail:" + status.name()); }
    @Override public void btStatusChange(@NonNull BluetoothStatus status) { add("status:" + status.name()); }
    /**
     * The success flag is dropped, so a failed MTU change is recorded the same as a successful
     * one.
     */
    @Override public void mtuChange(int mtu, boolean success) { add("mtu:" + mtu); }
    @Override public void handshakeWaitSure(long time) { add("waitSure"); }
    @Override public void batteryLevelUpdate(int value) { add("battery:" + value); }
    @Override public void chargingStatusChange(boolean isPlugIn) { add("charging:" + isPlugIn); }
    /**
     * From here on only a fixed tag is kept and the response objects are dropped, so a test can
     * check that a reply came but not what it carried.
     */
    @Override public void deviceOpStorageRsp(@NonNull StorageRsp rsp) { add("storage"); }
    @Override public void deviceOpRecordStart(@NonNull RecordStartRsp rsp) { add("recordStart"); }
    @Override public void deviceOpRecordStop(@NonNull RecordStopRsp rsp) { add("recordStop"); }
    @Override public void deviceStatusRsp(@NonNull GetStateRsp rsp) { add("state"); }
    @Override public void deviceFotaResult(@NonNull AppFotaPushRsp rsp) { add("fota"); }
    @Override public void deviceSwitchWifiMode(@NonNull BtCloseRsp rsp) { add("wifiMode"); }
    @Override public void sendMoreFailDisconnect() { add("sendMoreFail"); }
    @Override public void rssiChange(int rssi) { add("rssi:" + rssi); }
}
