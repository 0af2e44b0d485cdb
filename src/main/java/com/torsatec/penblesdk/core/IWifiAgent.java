/*
 * Declares the Wi-Fi side of a device agent, extending IAgent, with methods for the radio,
 * connection, device status and file transfer. Status queries return their values directly. File,
 * log and speed-test requests return void and deliver their typed responses through
 * AgentCallback.OnResponseWifi listeners.
 */
package com.torsatec.penblesdk.core;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;

import androidx.annotation.Nullable;

import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.WifiStatus;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileDeleteRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncContentRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncStatusRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncStopRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.GetDeviceLogRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.GetFileListRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.SpeedTestRsp;
import com.torsatec.penblesdk.impl.wifi.WifiAgentListener;

import java.util.List;

public interface IWifiAgent extends IAgent {

    void setListener(WifiAgentListener listener);

    String getDeviceSn();

    WifiStatus getWifiStatue();

    BleDevice getCurrBleDevice();

    /**
     * Nullable, so callers must check for null before reading the connection info.
     */
    @Nullable
    WifiInfo getCurrWifiInfo();

    boolean isCharging();

    boolean isWifiEnabled();

    boolean setWifiEnabled(boolean enable);

    boolean isWifiConnected();

    boolean isClientConnected();

    int getBatteryLevel();

    int getBatteryVoltage();

    /**
     * Each connectWifi overload takes the SSID with a different set of connection details:
     * certificate and private key, a path with an int type, or a BleDevice.
     */
    void connectWifi(String ssid, String endpoint, String certificate, String privateKey);

    void connectWifi(String ssid, String path, String endpoint, String certificate, int type);

    void connectWifi(String ssid, BleDevice deviceInfo);

    /**
     * Unlike connectWifi, disconnect reports its result as a boolean.
     */
    boolean disconnect();

    void getDeviceLog(boolean isDebug, AgentCallback.OnResponseWifi<GetDeviceLogRsp> listener);

    boolean scanWifi();

    List<ScanResult> getScanResult();

    void destroy();

    void getFileList(long offset, boolean listAll, AgentCallback.OnResponseWifi<GetFileListRsp> responseListener);

    /**
     * Sync status and file content come back on two separate listeners, typed FileSyncStatusRsp
     * and FileSyncContentRsp.
     */
    void fileSyncStart(long fileId, int offset, int mode, int length, AgentCallback.OnResponseWifi<FileSyncStatusRsp> infoListener, AgentCallback.OnResponseWifi<FileSyncContentRsp> contentListener);

    void fileSyncStop(long fileId, int timeOut, AgentCallback.OnResponseWifi<FileSyncStopRsp> listener);

    void fileDelete(long fileId, int markingNum, AgentCallback.OnResponseWifi<FileDeleteRsp> listener);

    void speedTest(boolean send, int timeOut, AgentCallback.OnResponseWifi<SpeedTestRsp> listener);
}
