/*
 * Manages one device link over Wi-Fi. WifiController joins the network named by an SSID,
 * clientConnection's server starts once Wi-Fi reports connected, and a handshake carrying the
 * caller's token is sent when the device's hello carries the expected digest of the serial. A
 * connect attempt is bounded by a delayed handler message that the handshake reply, address-in-use
 * or any notifyConnectFail call cancels. Requests are queued as WifiRequests that pair encoded
 * bytes with the response flags whose handler receives replies; several handlers release their
 * flag with removeResponse once their last reply is seen. Every listener notification is handed to
 * ThreadUtils.execute instead of being called inline.
 */
package com.torsatec.penblesdk.impl.wifi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.core.IWifiAgent;
import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.WifiStatus;
import com.torsatec.penblesdk.entity.request.WifiRequest;
import com.torsatec.penblesdk.entity.request2.FileDeleteReq;
import com.torsatec.penblesdk.entity.request2.FileSyncReq;
import com.torsatec.penblesdk.entity.request2.FileSyncStopReq;
import com.torsatec.penblesdk.entity.request2.GetDeviceLogReq;
import com.torsatec.penblesdk.entity.request2.GetFileListReq;
import com.torsatec.penblesdk.entity.request2.GetStateReq;
import com.torsatec.penblesdk.entity.request2.HandshakeReq;
import com.torsatec.penblesdk.entity.request2.SpeedTestReq;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileDeleteRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncContentRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncStatusRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncStopRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.GetDeviceLogRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.GetFileListRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.HandshakeRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.HeartbeatPing;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.SayHelloRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.SpeedTestRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.TipsRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.UniversalErrRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.WifiCloseRsp;
import com.torsatec.penblesdk.utils.LicenseChecker;
import com.torsatec.penblesdk.utils.RecFileListCache;
import com.torsatec.penblesdk.utils.ByteUtils;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.ThreadUtils;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.ThreadPoolExecutor;

public class WifiAgentImpl implements IWifiAgent, WebSocketOperation.WebSocketOperationListener, WifiController.WifiStateListener {
    /**
     * Handles the delayed message 1 that connectWifi posts; if it is still queued when due, the
     * attempt is reported as a timeout.
     */
    @SuppressLint("HandlerLeak")
    private class WifiTimeoutHandler extends Handler {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // message 1 is the pending connect timeout
            if (msg.what == 1) {
                removeMessages(1);

                notifyConnectFail(Constants.ConnectWifiFailed.CONNECT_WIFI_FAILED_TIMEOUT);
            }
        }
    }

    static final String TAG = "WifiAgentImpl";
    /**
     * Static, so one value is shared by every agent; each say-hello overwrites it and getFileList
     * passes it to the file-list cache reset.
     */
    public static int pduVersion = 1;
    private final Context context;
    private final String appKey;
    private final WifiTimeoutHandler timeoutHandler;
    private final WifiController wifiController;
    /**
     * Package-visible because the file-sync helper classes release response flags on it directly.
     */
    final WebSocketOperation clientConnection;

    private WifiAgentListener listener;

    /**
     * Blocks overlapping connectWifi calls; set before the background task is queued and cleared
     * at that task's end.
     */
    private boolean connecting = false;

    private WifiInfo wifiInfo;
    private BleDevice currBleDevice = null;
    /**
     * Set by connectWifi and read by onSayHello, which checks the hello against deviceSn's digest
     * and sends token in the handshake; both go back to empty on Wi-Fi loss and destroy.
     */
    private String deviceSn = "";
    private String token = "";
    /**
     * True only after a handshake reply with status 0; clientDisconnect tells the listener only
     * when it was set, so a disconnect before the handshake is not reported.
     */
    private boolean clientConnected = false;
    private boolean charging = false;
    /**
     * -1 means no heartbeat has reported since construction, Wi-Fi loss or destroy.
     */
    private int batteryLevel = -1;
    private int batteryVoltage = -1;

    public WifiAgentImpl(Context context, String appKey) {
        logInfo("--- create ---");
        this.context = context;
        this.appKey = appKey;
        // The no-argument Handler constructor binds to the calling thread's Looper, so the agent
        // must be built on a thread that has one, such as the main thread.
        timeoutHandler = new WifiTimeoutHandler();
        wifiController = new WifiController(context);
        wifiController.setListener(this);
        clientConnection = new WebSocketOperation();
        clientConnection.setListener(this);
    }

    @Override
    public void clientConnected() {
        logInfo("clientConnected");

    }

    @Override
    public void clientDisconnect() {
        logInfo("clientDisconnect");
        if (clientConnected && null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    listener.clientDisconnect();
                }
            }, "clientDisconnect");
        }
        clientConnected = false;
    }

    @Override
    public void clientTips(@NonNull final TipsRsp tips) {
        if (null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    listener.clientTips(tips);
                }
            }, "clientTips");
        }
    }

    @Override
    public void connectWifi(String token, BleDevice device) {
        // Derives the network name and password from the device: for name Pen and serial
        // ABCD12345678 this joins Pen-5678 with password 12345678; a serial shorter than eight
        // characters makes substring throw.
        currBleDevice = device;
        String sn = device.getSerialNumber();
        String name = device.getName();
        // A name for which hasTrailingDigits is true, such as Pen-0042, is used unchanged.
        if (!ByteUtils.hasTrailingDigits(name)) {
            String num = sn.substring(sn.length() - 4);
            name = name + "-" + num;
        }
        String password = sn.substring(sn.length() - 8);
        connectWifi(device.getSerialNumber(), token, name, password);
    }

    @Override
    public void connectWifi(String sn, String token, String ssid, String password) {
        connectWifi(sn, token, ssid, password, 0);
    }

    @Override
    public void connectWifi(final String sn, final String token, final String ssid, final String password, final int timeout) {
        // A second call while one attempt is still running is dropped without any callback.
        if (connecting) {
            logWarn("frequently connectionWifi ignore!!!");
            return;
        }
        TntBleLog.i(TAG, String.format(Locale.getDefault(), "connectWifi sn:%s token:%s ssid:%s passWord:%s connectTimeout:%d",
                sn, "***", ssid, "***", timeout));
        connecting = true;

        ThreadPoolExecutor executor = ThreadUtils.createExecutor("connectionBLE");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TntBleLog.i(TAG, "start validCustomer");
                // A failed license check is reported as an app-key mismatch; whether the connect
                // goes ahead is decided separately by isCustomerAllowed below.
                boolean result = LicenseChecker.getInstance().checkCustomer(context, appKey);
                if (result) {
                    logInfo("validCustomer result: Pass");
                } else {
                    logWarn("validCustomer result: Fail");
                    notifyConnectFail(Constants.ConnectWifiFailed.CONNECT_WIFI_FAILED_APP_KEY_NOT_MATCH);
                }
                if (LicenseChecker.getInstance().isCustomerAllowed()) {
                    int connectTimeout = timeout;
                    // A timeout of zero or less falls back to 70000 ms, so connectWifi(sn, token,
                    // ssid, password) waits up to 70 s.
                    if (connectTimeout <= 0) {
                        connectTimeout = 70000;
                    }
                    int waitTimeout = connectTimeout;
                    // The message is not removed when connect returns, so the same budget also
                    // covers the device's hello and the handshake reply, which removes it.
                    timeoutHandler.sendEmptyMessageDelayed(1, waitTimeout);
                    // Stored before connecting so onSayHello has the serial and token when the
                    // device's hello arrives.
                    deviceSn = sn;
                    WifiAgentImpl.this.token = token;
                    try {
                        // A false return is reported at once; a thrown exception is only logged,
                        // leaving the timeout message to report the failure.
                        if (!wifiController.connect(ssid, password, 1, connectTimeout)) {
                            logWarn("Wifi Connect Fail");
                            notifyConnectFail(Constants.ConnectWifiFailed.CONNECT_WIFI_FAILED_WIFI_CONNECT_FAIL);
                        }
                    } catch (Exception e) {
                        TntBleLog.e(TAG, e);
                    }
                }
                // Cleared even when the license check blocked the connect, so a retry is accepted.
                connecting = false;
            }
        });
        // shutdown lets the single queued task run to completion and refuses further tasks, so the
        // pool ends with that task.
        executor.shutdown();
    }

    @Override
    public BleDevice getCurrBleDevice() {
        return currBleDevice;
    }

    @Override
    @Nullable
    public WifiInfo getCurrWifiInfo() {
        return wifiInfo;
    }

    @Override
    public String getDeviceSn() {
        return deviceSn;
    }

    @Override
    public List<ScanResult> getScanResult() {
        return wifiController.getScanResult();
    }

    @Override
    public WifiStatus getWifiStatue() {
        return wifiController.getWifiStatus();
    }

    @Override
    public boolean isClientConnected() {
        return clientConnection.isClientConnected();
    }

    @Override
    public boolean isWifiConnected() {
        return wifiInfo != null && token != null;
    }

    @Override
    public boolean isWifiEnabled() {
        return wifiController.isWifiEnabled();
    }

    @Override
    public boolean scanWifi() {
        return wifiController.startScan();
    }

    @Override
    public void setListener(WifiAgentListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean setWifiEnabled(boolean enable) {
        return wifiController.setWifiEnabled(enable);
    }

    @Override
    public void fileDelete(long sessionId, int deviceType, final AgentCallback.OnResponseWifi<FileDeleteRsp> callback) {
        // Expects one reply on flag 14; an unparsable reply reaches the callback as null.
        WifiRequest request = new WifiRequest(new int[]{14},
                new FileDeleteReq(sessionId, deviceType).toBytes(), true, new ResponseHandler() {
            @Override
            public void onResponse(byte[] data) {
                FileDeleteRsp rsp = null;
                try {
                    rsp = new FileDeleteRsp(data);
                } catch (Exception e) {
                    TntBleLog.e(TAG, e, "fileDelete Error");
                }
                if (callback != null) {
                    callback.onCallback(rsp);
                }
            }
        });

        clientConnection.enqueueRequest(request);
    }

    @Override
    public void fileSyncStart(long sessionId, int deviceType, int startIndex, int endIndex,
                              AgentCallback.OnResponseWifi<FileSyncStatusRsp> syncStatusCallback,
                              AgentCallback.OnResponseWifi<FileSyncContentRsp> contentCallback) {
        // Entry for a fresh sync: isResending false lets status replies through from the start.
        startFileSync(sessionId, deviceType, startIndex, endIndex, false, syncStatusCallback, contentCallback);
    }

    final void startFileSync(long sessionId, int deviceType, int startIndex, int endIndex, final boolean isResending,
                             AgentCallback.OnResponseWifi<FileSyncStatusRsp> syncStatusCallback,
                             AgentCallback.OnResponseWifi<FileSyncContentRsp> contentCallback) {
        // Clearing the loss-stop flag puts the new attempt in normal mode: a fresh gap starts a
        // ResendTask and a caller's fileSyncStop releases the content flag.
        packetLossStopSync = false;
        FileSyncReq syncStart = new FileSyncReq(sessionId, deviceType, startIndex, endIndex);
        // Each call, including every resume, builds a new FileSyncCallback whose lastPosition
        // starts at startIndex, with its own timer and syncFinished flag; the one handler receives
        // both status (12) and content (13) replies.
        WifiRequest request = new WifiRequest(new int[]{12, 13}, syncStart.toBytes(), false,
                new FileSyncCallback(this, startIndex, isResending, sessionId, deviceType, endIndex, syncStatusCallback, contentCallback));
        clientConnection.enqueueRequest(request);
    }

    /**
     * Shared with the sync helpers: ResendTask sets it before sending a stop for a gap and
     * startFileSync clears it; while it is set, further gaps only refill the watchdog, and a final
     * packet, the stop reply or the timeout resumes the sync.
     */
    boolean packetLossStopSync = false;

    @Override
    public void getFileList(final long sessionId, boolean stereoOnly,
                            final AgentCallback.OnResponseWifi<GetFileListRsp> callback) {
        final RecFileListCache cache = RecFileListCache.getInstance();
        // The shared cache is reset for this session and pduVersion first, since the request
        // carries the cache's timestamp.
        cache.reset(sessionId, pduVersion);

        GetFileListReq req = new GetFileListReq(cache.getTimestamp(), sessionId, stereoOnly);
        WifiRequest request = new WifiRequest(new int[]{11}, req.toBytes(), false,
                new ResponseHandler() {
                    @Override
                    public void onResponse(byte[] data) {
                        try {
                            // Every flag-11 reply is merged into the cache; the callback fires
                            // only once isFileListComplete holds, with the assembled list, and the
                            // flag is released then.
                            cache.updateFileList(data);
                        } catch (Exception e) {
                            // A reply that cannot be merged ends the request: the flag is released
                            // and the callback gets null.
                            TntBleLog.e(TAG, e, "wifi getFileList Error");
                            clientConnection.removeResponse(11);
                            if (callback != null) {
                                callback.onCallback(null);
                            }
                            return;
                        }

                        if (callback != null && cache.isFileListComplete()) {
                            clientConnection.removeResponse(11);
                            callback.onCallback(cache.getFileList());
                        }
                    }
                });

        clientConnection.enqueueRequest(request);
    }

    @Override
    public void fileSyncStop(long sessionId, int deviceType,
                             final AgentCallback.OnResponseWifi<FileSyncStopRsp> callback) {
        WifiRequest request = new WifiRequest(new int[]{15},
                new FileSyncStopReq(sessionId, deviceType).toBytes(), true, new ResponseHandler() {
            @Override
            public void onResponse(byte[] data) {
                // Only a caller's stop, made while no loss stop is pending, also removes the
                // flag-13 content handler.
                if (!packetLossStopSync) {
                    clientConnection.removeResponse(13);
                }
                FileSyncStopRsp rsp = null;
                try {
                    rsp = new FileSyncStopRsp(data);
                } catch (Exception e) {
                    TntBleLog.e(TAG, e, "fileSyncStop Error");
                }
                // A failed parse still reaches the callback as null, after any content-flag
                // release above.
                if (callback != null) {
                    callback.onCallback(rsp);
                }
            }
        });

        clientConnection.enqueueRequest(request);
    }

    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    @Override
    public int getBatteryVoltage() {
        return batteryVoltage;
    }

    @Override
    public boolean isCharging() {
        return charging;
    }

    @Override
    public boolean disconnect() {
        return wifiController.disconnect();
    }

    @Override
    public void getDeviceLog(boolean login, final AgentCallback.OnResponseWifi<GetDeviceLogRsp> callback) {
        WifiRequest request = new WifiRequest(new int[]{101}, new GetDeviceLogReq(login).toBytes(), false,
                new ResponseHandler() {
                    @Override
                    public void onResponse(byte[] data) {
                        GetDeviceLogRsp rsp = null;
                        try {
                            rsp = new GetDeviceLogRsp(data);
                        } catch (Exception e) {
                            TntBleLog.e(TAG, e, "getDeviceLog Error");
                        }

                        // A null parse or a negative offset releases flag 101; otherwise the flag
                        // stays registered for further log replies. The callback receives every
                        // reply, null included.
                        if (rsp == null || rsp.getOffset() < 0) {
                            clientConnection.removeResponse(101);
                        }

                        if (callback != null) {
                            callback.onCallback(rsp);
                        }
                    }
                });

        clientConnection.enqueueRequest(request);
    }

    @Override
    public void speedTest(boolean start, int size, final AgentCallback.OnResponseWifi<SpeedTestRsp> callback) {
        WifiRequest request = new WifiRequest(new int[]{100}, new SpeedTestReq(start, size).toBytes(), false,
                new ResponseHandler() {
                    @Override
                    public void onResponse(byte[] data) {
                        SpeedTestRsp rsp = null;
                        try {
                            rsp = new SpeedTestRsp(data);
                        } catch (Exception e) {
                            TntBleLog.e(TAG, e, "speedTest Error");
                        }

                        // Unparsable speed-test replies are dropped instead of passed as null.
                        if (rsp != null && callback != null) {
                            callback.onCallback(rsp);
                        }
                    }
                });

        clientConnection.enqueueRequest(request);
        if (!start) {
            clientConnection.removeResponse(100);
        }
    }

    @Override
    public void wifiConnected() {
        // A connected event with no connection info is ignored entirely: no server start, no
        // wifiInfo, no listener call.
        WifiInfo tempWifiInfo = wifiController.getConnectionInfo();
        if (tempWifiInfo != null) {
            clientConnection.startServer();

            wifiInfo = tempWifiInfo;

            if (null != listener) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.wifiConnected();
                    }
                }, "wifiConnected");
            }
        }
    }

    @Override
    public void wifiDisconnected() {
        // The connection is destroyed on every event, but state is reset and the listener told
        // only when wifiInfo was set, so repeated disconnect events report once.
        clientConnection.destroy();

        if (wifiInfo != null) {
            wifiInfo = null;
            clientConnected = false;
            charging = false;
            batteryLevel = -1;
            batteryVoltage = -1;
            currBleDevice = null;
            deviceSn = "";
            token = "";

            if (null != listener) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        listener.wifiDisconnected();
                    }
                }, "wifiDisconnected");
            }
        }
    }

    @Override
    public void wifiScanFinish() {
        if (null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    listener.wifiScanFinish();
                }
            }, "wifiScanFinish");
        }
    }

    @Override
    public void onConnectWifiFailed() {
        logWarn("Wifi Connect Fail");
        notifyConnectFail(Constants.ConnectWifiFailed.CONNECT_WIFI_FAILED_WIFI_CONNECT_FAIL);
    }

    @Override
    public void onConnectTimeout() {
        notifyConnectFail(Constants.ConnectWifiFailed.CONNECT_WIFI_FAILED_TIMEOUT);
    }

    @Override
    public void onAddressInUse() {
        // A busy server port ends the attempt; the timeout message is cancelled so it does not
        // report a second failure.
        timeoutHandler.removeMessages(1);
        clientConnected = false;
        if (null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    listener.wifiConnectFail(Constants.ConnectWifiFailed.CONNECT_WIFI_FAILED_SERVER_PORT_USED);

                }
            }, "handshake_fail");
        }
    }

    @Override
    public void onSayHello(@NonNull final SayHelloRsp sayHello) {
        logInfo("clientSayHello:" + sayHello);
        // Stored before the token check, so even a mismatched hello changes the version used by
        // later file-list requests.
        pduVersion = sayHello.getPduVersion();
        // The device must send the md5HexUtf8 digest of the serial given to connectWifi; case is
        // ignored on both sides.
        if (ByteUtils.md5HexUtf8(deviceSn).toUpperCase().equals(sayHello.getToken().toUpperCase())) {
            HandshakeReq request = new HandshakeReq(token);
            WifiRequest handshakeRequest = new WifiRequest(new int[]{1},
                    request.toBytes(), true, new ResponseHandler() {
                @Override
                public void onResponse(byte[] data) {
                    // Any handshake reply, even an unparsable one, ends the connect timeout.
                    timeoutHandler.removeMessages(1);
                    HandshakeRsp handshakeRsp = null;
                    try {
                        handshakeRsp = new HandshakeRsp(data);
                    } catch (Exception e) {
                        TntBleLog.e(TAG, e, "HandshakeReq");
                    }

                    // Status 0 is the only success; a null or any other status is reported as a
                    // handshake failure.
                    if (handshakeRsp != null && handshakeRsp.getStatus() == 0) {
                        clientConnected = true;
                        if (null != listener) {
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    listener.clientConnected();
                                }
                            }, "handshake_success");
                        }
                    } else {
                        clientConnected = false;
                        if (null != listener) {
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    listener.wifiConnectFail(Constants.ConnectWifiFailed.CONNECT_WIFI_FAILED_HANDSHAKE_FAIL);
                                }
                            }, "handshake_fail");
                        }
                    }
                }
            });

            clientConnection.enqueueRequest(handshakeRequest);
        } else {
            // A mismatch sends nothing, so the attempt is left to the pending timeout message,
            // which reports CONNECT_WIFI_FAILED_TIMEOUT.
            logInfo("---connect WiFi Miss Match---");

        }
    }

    @Override
    public void onHeartbeatPing(@NonNull HeartbeatPing heartbeatPing) {
        logInfo("clientPing:" + heartbeatPing);
        boolean batteryInfoChanged = false;
        boolean tempCharging = heartbeatPing.isCharging();
        int tempBatteryLevel = heartbeatPing.getBatteryLevel();
        int tempBatteryVoltage = heartbeatPing.getBatteryVoltage();
        // The listener hears about battery state only when charging, level or voltage differs from
        // the cached values; a ping repeating all three is silent.
        if (charging != tempCharging || batteryLevel != tempBatteryLevel || batteryVoltage != tempBatteryVoltage) {
            batteryInfoChanged = true;
            charging = tempCharging;
            batteryLevel = tempBatteryLevel;
            batteryVoltage = tempBatteryVoltage;
        }

        if (batteryInfoChanged && null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    listener.batteryLevelUpdate(charging, batteryLevel, batteryVoltage);
                }
            }, "batteryInfoUpdate");
        }
        logInfo("send HeartbeatPong");
        // Every ping is answered with a state request that has no response handler, whether or not
        // the battery changed.
        clientConnection.enqueueRequest(new WifiRequest((new GetStateReq().toBytes())));
    }

    @Override
    public void onOtherMessage(byte[] data) {
        logInfo("Other clientReceived dataLength:" + data.length);
    }

    @Override
    public void onWifiClose(@NonNull final WifiCloseRsp closeRsp) {
        // A close from the device tears down the connection before the listener hears of the
        // switch.
        clientConnection.destroy();
        if (null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    listener.deviceSwitchBtMode(closeRsp);
                }
            }, "deviceSwitchBtMode");
        }
    }

    @Override
    public void onUniversalErr(@NonNull UniversalErrRsp universalErrRsp) {
        logWarn("clientUniversalErr:" + universalErrRsp);
    }

    @Override
    public void onWifiStatusChange(final WifiStatus oldStatue, final WifiStatus newStatus) {
        if (null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    listener.wifiStatusChange(oldStatue, newStatus);
                }
            }, "wifiStatusChange");
        }
    }


    /**
     * Releases both the Wi-Fi controller and the connection, then resets the connection and
     * battery fields; no listener call is made.
     */
    @Override
    public void destroy() {
        logInfo("--- destroy ---");
        clientConnected = false;
        wifiController.release();
        clientConnection.destroy();
        clientConnected = false;
        charging = false;
        batteryLevel = -1;
        batteryVoltage = -1;
        currBleDevice = null;
        deviceSn = "";
        token = "";
    }

    /**
     * Every failure report first cancels the pending timeout message, so a later timeout does not
     * add a report for the same attempt.
     */
    private void notifyConnectFail(@NonNull final Constants.ConnectWifiFailed failed) {
        timeoutHandler.removeMessages(1);
        logWarn("wifiConnectFail-" + failed);
        if (null != listener) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.wifiConnectFail(failed);
                    } catch (Exception e) {
                        TntBleLog.w(TAG, e, "wifiConnectFail-" + failed);
                    }
                }
            }, "wifiConnectFail");
        }
    }

    /**
     * Both loggers are package-visible so the file-sync helpers log under this class's TAG.
     */
    void logInfo(String msg) {
        TntBleLog.i(TAG, msg);
    }

    final void logWarn(String msg) {
        TntBleLog.w(TAG, msg);
    }

}
