/*
 * Callback contract for low-level BLE agent events. It covers adapter status, RSSI, MTU, battery
 * and charging updates, scan and connect failures as Constants enums, and each discovered device.
 * It also delivers response objects for firmware push, device state, storage and record start and
 * stop. Every reference parameter is marked @NonNull, so implementers need no null checks for
 * them.
 */
package com.lansalix;

import androidx.annotation.NonNull;

import com.lansalix.pen_sdk.entity.BleDevice;
import com.lansalix.pen_sdk.entity.BluetoothStatus;
import com.lansalix.pen_sdk.entity.response.AppFotaPushRsp;
import com.lansalix.pen_sdk.entity.response.GetStateRsp;
import com.lansalix.pen_sdk.entity.response.RecordStartRsp;
import com.lansalix.pen_sdk.entity.response.RecordStopRsp;
import com.lansalix.pen_sdk.entity.response.StorageRsp;

public interface BleAgentListener {

    void btStatusChange(@NonNull BluetoothStatus status);

    void rssiChange(int rssi);

    void handshakeWaitSure(long timeout);

    void batteryLevelUpdate(int level);

    void mtuChange(int mtu, boolean result);

    void chargingStatusChange(boolean isCharging);

    void scanFail(@NonNull Constants.ScanFailed failed);

    void bleConnectFail(@NonNull Constants.ConnectBleFailed failed);

    void scanBaleDeviceReceiver(@NonNull BleDevice bleDevice);

    void deviceFotaResult(@NonNull AppFotaPushRsp rsp);

    void deviceStatusRsp(@NonNull GetStateRsp rsp);

    void deviceOpStorageRsp(@NonNull StorageRsp rsp);

    void deviceOpRecordStart(@NonNull RecordStartRsp rsp);

    void deviceOpRecordStop(@NonNull RecordStopRsp rsp);

    void sendMoreFailDisconnect();
}
