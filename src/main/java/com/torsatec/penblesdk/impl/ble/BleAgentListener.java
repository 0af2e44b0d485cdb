/*
 * Callback contract through which the BLE agent reports to its host: scan results, scan and
 * connect failures, Bluetooth state, MTU and RSSI changes, battery and charging updates, and
 * several device command responses. It holds no logic, and its object arguments are all annotated
 * @NonNull.
 */
package com.torsatec.penblesdk.impl.ble;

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

@SuppressWarnings("unused")
public interface BleAgentListener {
    void scanBaleDeviceReceiver(@NonNull BleDevice device);
    void scanFail(@NonNull Constants.ScanFailed status);
    void bleConnectFail(@NonNull Constants.ConnectBleFailed status);
    void btStatusChange(@NonNull BluetoothStatus status);
    /**
     * mtu arrives with a success flag, so check the flag before relying on the value.
     */
    void mtuChange(int mtu, boolean success);
    void handshakeWaitSure(long time);
    void batteryLevelUpdate(int value);
    void chargingStatusChange(boolean isPlugIn);
    void deviceOpStorageRsp(@NonNull StorageRsp rsp);
    void deviceOpRecordStart(@NonNull RecordStartRsp rsp);
    void deviceOpRecordStop(@NonNull RecordStopRsp rsp);
    void deviceStatusRsp(@NonNull GetStateRsp rsp);
    void deviceFotaResult(@NonNull AppFotaPushRsp rsp);
    void deviceSwitchWifiMode(@NonNull BtCloseRsp rsp);
    void sendMoreFailDisconnect();
    void rssiChange(int rssi);
}
