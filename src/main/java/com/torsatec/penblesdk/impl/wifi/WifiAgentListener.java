/*
 * Callbacks reporting the Wi-Fi link's connection, failure, scan, status and battery changes,
 * along with events from the WebSocket client.
 */
package com.torsatec.penblesdk.impl.wifi;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.WifiStatus;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.TipsRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.WifiCloseRsp;

public interface WifiAgentListener {


    void wifiConnected();

    void wifiConnectFail(@NonNull Constants.ConnectWifiFailed type);

    void wifiScanFinish();

    void wifiDisconnected();

    /**
     * Passes both the new and the previous status, so a listener can react to the transition
     * itself.
     */
    void wifiStatusChange(@NonNull WifiStatus newStatus, @NonNull WifiStatus oldStatus);

    void batteryLevelUpdate(boolean isCharging, int batteryLevel, int batteryVoltage);


    //+++++++++++++++++ wifi Client +++++++++++++++++ \\

    void clientDisconnect();

    void clientConnected();

    void clientTips(@NonNull TipsRsp rsp);

    /**
     * Receives a WifiCloseRsp, the same type WebSocketOperation parses from flag 4 packets.
     */
    void deviceSwitchBtMode(@NonNull WifiCloseRsp rsp);
}
