/*
 * Bridges the SDK's agent interface to the shared BleController. Most public methods encode a
 * command packet and send it with sendRequest, then parse the reply bytes into a typed response
 * for the caller's OnResponse; OnRequest only learns whether the send succeeded. Connecting runs a
 * license check on a short-lived worker thread. The controller's CONNECTED status then starts a
 * chain: enable notifications, one or two handshake rounds, serial number check, battery read and
 * time sync. The listener hears CONNECTED only at the end of that chain. One delayed handler
 * message guards the connect and handshake phases, and unsolicited notifications update cached
 * battery, charging and USB state before reaching the listener through ThreadUtils.
 */
package com.torsatec.penblesdk.impl.ble;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.core.IBleAgent;
import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.packet.ActionPacket;
import com.torsatec.penblesdk.entity.packet.AckPacket;
import com.torsatec.penblesdk.entity.packet.ClearPacket;
import com.torsatec.penblesdk.entity.packet.ConfigQueryPacket;
import com.torsatec.penblesdk.entity.packet.ConnectPacket;
import com.torsatec.penblesdk.entity.packet.DeviceNamePacket;
import com.torsatec.penblesdk.entity.packet.DisconnectPacket;
import com.torsatec.penblesdk.entity.packet.DurationPacket;
import com.torsatec.penblesdk.entity.packet.FlagPacket;
import com.torsatec.penblesdk.entity.packet.IdPacket;
import com.torsatec.penblesdk.entity.packet.IntValuePacket;
import com.torsatec.penblesdk.entity.packet.InvertedFlagPacket;
import com.torsatec.penblesdk.entity.packet.LabelPacket;
import com.torsatec.penblesdk.entity.packet.LongValuePacket;
import com.torsatec.penblesdk.entity.packet.ModePacket;
import com.torsatec.penblesdk.entity.packet.ModeSettingPacket;
import com.torsatec.penblesdk.entity.packet.PingPacket;
import com.torsatec.penblesdk.entity.packet.RangePacket;
import com.torsatec.penblesdk.entity.packet.ReadPacket;
import com.torsatec.penblesdk.entity.packet.SetDatePacket;
import com.torsatec.penblesdk.entity.packet.SetTimePacket;
import com.torsatec.penblesdk.entity.packet.StartPacket;
import com.torsatec.penblesdk.entity.packet.StatusQueryPacket;
import com.torsatec.penblesdk.entity.packet.StopPacket;
import com.torsatec.penblesdk.entity.packet.SwitchPacket;
import com.torsatec.penblesdk.entity.packet.TimeZonePacket;
import com.torsatec.penblesdk.entity.packet.TripleValuePacket;
import com.torsatec.penblesdk.entity.packet.VolumePacket;
import com.torsatec.penblesdk.entity.bean.blepkg.response.AppFotaPushRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.BattStatusRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.BtCloseRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.ClearEyeDataRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.ClearRecordFileRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.CommonSettingsRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetLedStatusRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetRecMarkingRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetRecSessionsRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetSsnRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetStateRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.HandShakeRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.PrivacySetRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordPauseRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordResumeRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStartRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.RecordStopRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.ResetPasswordRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SetLedStatusRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SetRouterSsidRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.StorageRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncEyeDataRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncFileHeadRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncFileTailRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncRecFileDelRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncRecFileStopRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncStatFileRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.TimeSyncRsp;
import com.torsatec.penblesdk.utils.LicenseChecker;
import com.torsatec.penblesdk.utils.MarkingRecordCache;
import com.torsatec.penblesdk.utils.OtaPushHelper;
import com.torsatec.penblesdk.utils.PkgUtils;
import com.torsatec.penblesdk.utils.RecFileListCache;
import com.torsatec.penblesdk.utils.StatCollector;
import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.ThreadUtils;
import com.torsatec.penblesdk.utils.VoiceDataCollector;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;

import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Holds per-connection state, such as the device, the token, the capability flags from the
 * handshake and the cached battery and USB values. resetState clears part of this state when a
 * connection ends or fails, and destroy must be the last call on an instance.
 */
public class BleAgentImpl implements IBleAgent {
    private static final String TAG = "BleAgentImpl";

    /**
     * Kept for the LicenseChecker calls made while connecting. The controller singleton is built
     * from the application context instead.
     */
    private final Context context;
    /**
     * Shared singleton from BleController.getInstance. destroy sets it to null, so any method that
     * touches it afterwards throws.
     */
    BleController bleController;
    private BleAgentListener listener;
    /**
     * Holds at most one pending MSG_HANDLE_CONNECT_FAIL, which is reused for both the connect and
     * the handshake timeout. destroy also sets it to null.
     */
    private TimeoutHandler handler;
    /**
     * Filled from the handshake reply, not from the scanned device data, and resetState does not
     * clear it. It picks packet layouts (recordPause, recordResume) and is passed to the caches
     * and to SyncRecFileDelRsp, so it stays 0 until the first handshake succeeds.
     */
    int portVersion;          // 协议版本
    /**
     * -1 means unknown. It is restored to -1 by resetState and overwritten by the GATT battery
     * read, the battery status reply and battery notifications.
     */
    private int batteryLevel = -1; // 电池电量
    private boolean charging = false; // 是否正在充电
    /**
     * Set once a handshake reply has been parsed. getBleStatus and isBtConnected use it to tell a
     * bare link from a usable session, and handleConnectFail leaves a session alone when it is set
     * and the serial number is allowed.
     */
    private boolean btConnected = false;
    /**
     * Set only on the single-round handshake path (reply type 1). With it set and the serial
     * number not allowed, handleConnectFail sends a depair command instead of a plain disconnect.
     */
    private boolean oldHandshake = false;

    private BleDevice device;
    /**
     * Credential passed to connectionBLE and packed into both handshake rounds. An empty token
     * ends the connection with CONNECT_BLE_FAILED_UUID_IS_EMPTY before anything is sent.
     */
    private String token;
    private String appKey;
    /**
     * timezone, timezoneMin, audioChannel and the three capability flags below are copied from a
     * successful handshake reply. resetState never clears them, so they keep the last device's
     * values until the next handshake.
     */
    private int timezone;
    private int timezoneMin;
    private int audioChannel;
    private boolean supportWifi = false;
    private boolean noNsAgc = false;
    private boolean oggAudio = false;
    /**
     * In milliseconds. connectionBLE always sets it to a positive value, 30 000 when a
     * non-positive value is passed, so the initial -1 is seen only before the first connect.
     */
    private long handshakeTimeout = -1;
    /**
     * Cleared by connectionBLE and set by disconnectBle. When set, the DISCONNECTED status that
     * follows is forwarded to the listener as a status change rather than reported as a connect
     * failure.
     */
    private boolean userDisconnect = false; // 主动断开连接
    private boolean usbState = false;
    /**
     * Blocks overlapping connectionBLE calls, but only until the worker has called connect. The
     * rest of the handshake chain is not guarded by it.
     */
    private boolean connecting = false;
    /**
     * Both counters are set to 0 before their chain starts. Each failure increments them, and the
     * chain gives up once a count exceeds 3, that is on the fourth failed attempt.
     */
    private int batteryRetryCount = 0; // 获取电量次数
    private int syncTimeRetryCount = 0; // 同步时间次数

    /**
     * Size of the last rate-test request whose send succeeded; 0 means none is outstanding.
     * bleRateTest compares against it to decide when to end the test.
     */
    private int rateTestValue = 0;

    /**
     * Package-private flag. syncFileStop and every syncFileStartInternal call clear it, and
     * nothing in this class sets it to true.
     */
    boolean syncFileRunning = false;
    /**
     * Counts failed retried sends of the sync-file command. It is reset to 0 after a successful
     * send or a send that was not a retry.
     */
    private int syncFileRetryCount = 0;

    /**
     * Built with the no-argument Handler constructor, so it runs on the Looper of the thread that
     * constructs the agent. That thread must have a Looper.
     */
    @SuppressLint("HandlerLeak")
    private class TimeoutHandler extends Handler{
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Reached when the connect or handshake wait runs out. A serial-number reply, a new
            // handshake timeout, a successful time sync or a disconnect removes the message before
            // it fires.
            if(msg.what == MSG_HANDLE_CONNECT_FAIL){
                removeMessages(MSG_HANDLE_CONNECT_FAIL);
                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_TIMEOUT);
            }
        }
    }

    /**
     * One code serves both timeouts. Callers remove it before posting, so at most one deadline is
     * pending at a time.
     */
    private final static int MSG_HANDLE_CONNECT_FAIL = 0x01;



    /**
     * Must run on a thread with a Looper because of TimeoutHandler. It registers scanCallback as
     * the controller's listener, and that callback drives the whole connection chain and all
     * notifications.
     */
    public BleAgentImpl(final Context context, String appKey) {
        logInfo("--- create ---");
        this.context = context;
        this.appKey = appKey;
        handler = new TimeoutHandler();
        bleController = BleController.getInstance(context.getApplicationContext());
        bleController.setListener(scanCallback);
    }

    @Override
    public void setServiceListener(BleAgentListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isSupportedBLE() {
        return bleController.hasBleFeature();
    }

    @Override
    public boolean setEnableBt(boolean enable) {
        return enable ? bleController.enableBluetooth() : bleController.disableBluetooth();
    }

    @Override
    public boolean isEnableBt() {
        return bleController.isBluetoothEnabled();
    }

    @Override
    public BluetoothStatus getBleStatus() {
        // Only CONNECTED is refined. btConnected turns true when a handshake reply is parsed, so
        // until then a live link is reported as CONNECTING, and every other status passes through
        // unchanged.
        BluetoothStatus status = bleController.getStatus();
        if (status == BluetoothStatus.CONNECTED) {
            // BLE 可能已连接，但 BLE 数据通道还未初始化，仍处于连接中状态。
            status = btConnected ? BluetoothStatus.CONNECTED : BluetoothStatus.CONNECTING;
        }
        return status;
    }

    @Override
    public boolean scanBle(boolean enable) {
        return enable ? bleController.startScan() : bleController.stopScan();
    }

    @Override
    public boolean isScanningBle() {
        return bleController.isScannerReady();
    }

    @Override
    public boolean addScanFilter(ScanFilter scanFilter) {
        return bleController.addScanFilter(scanFilter);
    }

    @Override
    public void clearScanFilter() {
        bleController.clearScanFilters();
    }

    @Override
    public boolean removeScanFilter(ScanFilter scanFilter) {
        return bleController.removeScanFilter(scanFilter);
    }

    @Override
    public boolean setMtu(int mtu) {
        return bleController.requestMtu(mtu);
    }

    @Override
    public int getSendFailMaxCount() {
        return bleController.getMaxFailCount();
    }

    @Override
    public void setSendFailMaxCount(int count) {
        bleController.setMaxFailCount(count);
    }

    @Override
    public void connectionBLE(BleDevice device, String token) {
        // Defaults to 10 s for the link and 30 s for the handshake wait, the same values the
        // overload substitutes for non-positive arguments.
        connectionBLE(device, token, 10*1000, 30*1000);
    }

    @Override
    public void connectionBLE(final BleDevice device, String token, final long connect, long handshake) {
        // Returns silently, with no callback, when an earlier call is still in its license check
        // or connect step.
        if (connecting) {
            TntBleLog.w(TAG, "frequently connectionBLE ignore!!!");
            return;
        }
        connecting = true;
        userDisconnect = false;
        this.token = token;
        this.device = device;
        // Drops a timeout left over from an earlier attempt, so it cannot fail this new one early.
        handler.removeMessages(MSG_HANDLE_CONNECT_FAIL);
        // 默认连接超时 10 秒
        final long connectTimeout = connect <= 0 ? 10 * 1000 : connect;

        handshakeTimeout = -1;
        // 默认握手超时30秒
        handshakeTimeout = handshake <= 0 ? 30 * 1000 : handshake;

        // Builds a fresh single-thread pool on every call. With one task submitted to an idle core
        // thread, the one-slot queue and AbortPolicy are never reached. The shutdown right after
        // execute lets that task finish and then lets the thread end.
        ThreadFactory namedThreadFactory = new ThreadFactoryBuilder().setNameFormat("tnt-connectionBLE-pool-%d").build();
        //Common Thread Pool
        ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1), namedThreadFactory,
                new ThreadPoolExecutor.AbortPolicy());

        pool.execute(new Runnable() {
            @Override
            public void run() {
                logInfo("start validCustomer");
                // A failed app-key check reports CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH but does not
                // return. Whether connect is still attempted depends only on isCustomerAllowed
                // below.
                if (LicenseChecker.getInstance().checkCustomer(context, appKey)) {
                    logInfo("validCustomer result: Pass");
                } else {
                    logWarning("validCustomer result: Fail");
                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_APP_KEY_NOT_MATCH);
                }
                if (LicenseChecker.getInstance().isCustomerAllowed()) {
                    // The timeout is posted before connect, so a connect attempt that never
                    // completes still ends in handleConnectFail with the TIMEOUT reason. This
                    // happens after connectTimeout ms, 10 000 by default.
                    handler.sendEmptyMessageDelayed(MSG_HANDLE_CONNECT_FAIL, connectTimeout);
                    try {
                        bleController.connect(BleAgentImpl.this.device.getMacAddress());
                    } catch (Exception e) {
                        TntBleLog.e(TAG, e);
                    }
                }
                // Cleared even when connect threw, so a later connectionBLE call is accepted.
                connecting = false;
            }
        });
        pool.shutdown();
    }

    @Override
    public void appFotaPush(String otaFilePath, String version, String versionName, AgentCallback.BleAgentOtaPushListener listener) {
        OtaPushHelper helper = OtaPushHelper.getInstance();
        // The send delay is switched only when a device is known, and it is on only for one fixed
        // project code. Without a device, the singleton keeps whatever delay setting it had
        // before.
        if (device != null) {
            helper.setSendDelay(device.getProjectCode() == 0x1F5);
        }
        helper.startPush(otaFilePath, version, versionName, listener);
    }

    @Override
    public Boolean isFotaPushing() {
        return OtaPushHelper.getInstance().isSending();
    }

    @Override
    public void interruptFotaPush() {
        OtaPushHelper.getInstance().cancel();
    }


    /**
     * 获取设备状态 [03]
     */
    @Override
    public void getState(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<GetStateRsp> response) {
        // Shared pattern for single-reply commands. sendRequest gets the command code in the
        // array, the encoded packet, a listener that reports the send result (rc 0 is success) and
        // a handler for the reply bytes. A false return from sendRequest is reported to request as
        // failure. A reply that fails to parse reaches response as null instead of throwing.
        if (!bleController.sendRequest(
                new int[]{3},
                new DisconnectPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        GetStateRsp result;
                        try {
                            result = new GetStateRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (result != null) {
                            // Caches the USB flag for isUsbState. Unsolicited state notifications
                            // of type 3 refresh it as well.
                            usbState = result.isUsbState();
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 获取设备电量 [09]
     */
    @Override
    public void getBattStatus(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<BattStatusRsp> response) {
        // Also used by checkBatteryLevel during connection. This handler does not update the
        // cached batteryLevel; checkBatteryLevel copies the values itself.
        if (!bleController.sendRequest(
                new int[]{9},
                new StatusQueryPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        BattStatusRsp result;
                        try {
                            result = new BattStatusRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 查询待同步文件列表 [1A]
     */
    @Override
    public void getRecSessions(long ssId, final AgentCallback.OnRequest request,
                               final AgentCallback.OnResponse<GetRecSessionsRsp> response) {
        getRecSessions(ssId, false, request, response);
    }

    @Override
    public void getRecSessions(long ssId, boolean active, final AgentCallback.OnRequest request,
                               final AgentCallback.OnResponse<GetRecSessionsRsp> response) {
        final RecFileListCache fileListCache = RecFileListCache.getInstance();
        // The cache is a shared singleton, so resetting it here discards any partial list from an
        // earlier getRecSessions call. It also uses the handshake portVersion to read later
        // packets.
        fileListCache.reset(ssId, portVersion);
        if (!bleController.sendRequest(
                new int[]{26},
                new RangePacket(fileListCache.getTimestamp(), ssId, active).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        try {
                            // The list arrives in several packets. Each one is added to the cache,
                            // and response fires once, when the cache reports the list complete.
                            fileListCache.updateRecSessions(callbackResult);
                        } catch (Exception e) {
                            // error ack to ui
                            e.printStackTrace();
                            // On a parse error the pending entry for code 26 is removed, as it is
                            // on completion, and the caller gets null. Packets received so far are
                            // dropped with the failed request.
                            bleController.removePending(26);
                            if (response != null) {
                                response.onCallback(null);
                            }
                            return;
                        }
                        if (response != null && fileListCache.isRecSessionsComplete()) {
                            bleController.removePending(26); // sync complete
                            response.onCallback(fileListCache.getRecSessions());
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 手机侧暂停同步录音文件 [1E]
     */
    @Override
    public void syncFileStop(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<SyncRecFileStopRsp> response) {
        // Cleared before the command is sent, so the flag is off whether or not the device
        // confirms the stop.
        syncFileRunning = false;
        if (!bleController.sendRequest(
                new int[]{30},
                new ClearPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        SyncRecFileStopRsp result;
                        try {
                            result = new SyncRecFileStopRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    @Override
    public void getSsn(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<GetSsnRsp> response) {
        // Also called from the single-round handshake, where the returned serial number goes to
        // checkSerialNumber before the battery check.
        if (!bleController.sendRequest(
                new int[]{2},
                new ConnectPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        GetSsnRsp result;
                        try {
                            result = new GetSsnRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 录音手动开始
     */
    @Override
    public void startRecord(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordStartRsp> response) {
        // Mode 1 is the manual start. Without a callback, no data sync follows the start.
        startRecordInternal(1, request, response, null);
    }

    /**
     * 开始同步录音：手动开始录音，设备确认后同步该录音的数据
     */
    @Override
    public void startSyncRecord(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordStartRsp> response,
                                ISyncVoiceDataKeepOut callback) {
        // Same mode 1 start, but a reply with status 0 is followed by syncFileStart for the new
        // session, and the data reaches callback.
        startRecordInternal(1, request, response, callback);
    }

    /**
     * 录音手动结束
     */
    @Override
    public void stopRecord(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordStopRsp> response) {
        // Passes 1, the value used by the manual starts; stopImmediateRecord passes 2.
        stopRecordInternal(1, request, response);
    }


    /**
     * 开始即时录音
     */
    @Override
    public void startImmediateRecord(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordStartRsp> response,
                                     ISyncVoiceDataKeepOut callback) {
        // Mode 2 start. As in startSyncRecord, a successful start is followed by a data sync into
        // callback.
        startRecordInternal(2, request, response, callback);
    }

    /**
     * 停止即时录音
     */
    @Override
    public void stopImmediateRecord(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordStopRsp> response) {
        stopRecordInternal(2, request, response);
    }

    /**
     * 同步时间 [04]
     */
    @Override
    public void syncTime(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<TimeSyncRsp> response) {
        // Used by syncTimeWithRetry as the last step of connecting, and callable directly.
        if (!bleController.sendRequest(
                new int[]{4},
                new TimeZonePacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        TimeSyncRsp result;
                        try {
                            result = new TimeSyncRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                        // Runs after the caller's response. A reply that reports pending
                        // statistics starts the statistics chain at value 0, and no retry or
                        // result is reported to the caller for that chain.
                        if (result != null) {
                            if (result.isHasStatistics()) {
                                TntBleLog.i(TAG, "start sync Statistics data");
                                syncStatistics(0);
                            } else {
                                TntBleLog.i(TAG, "not Statistics data");
                            }
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 批量同步[录音文件]第一步 [1C] [1D]
     */
    @Override
    public void syncFileStart(long sessionId, long start, long end, final AgentCallback.OnRequest request,
                              final AgentCallback.OnResponse<SyncFileHeadRsp> headResponse,
                              final AgentCallback.OnResponse<SyncFileTailRsp> tailResponse,
                              ISyncVoiceDataKeepOut callback) {
        // The public path never retries. A null callback makes syncFileStartInternal return
        // without sending and without calling request.
        syncFileStartInternal(sessionId, start, end, false, request, headResponse, tailResponse, callback);
    }

    /**
     * 删除录音文件 [1F]
     */
    @Override
    public void syncFileDel(long sessionId, final AgentCallback.OnRequest request,
                            final AgentCallback.OnResponse<SyncRecFileDelRsp> response) {
        if (!bleController.sendRequest(
                new int[]{31},
                new DurationPacket(sessionId).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        SyncRecFileDelRsp result;
                        try {
                            // The reply layout depends on the handshake's portVersion, so the
                            // result is read according to the last connected device.
                            result = new SyncRecFileDelRsp(callbackResult, portVersion);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 获取链接状态
     */
    @Override
    public boolean isBtConnected() {
        // Both must hold: the controller reports a link, and a handshake reply has been parsed on
        // it.
        return bleController.isConnected() && btConnected;
    }

    /**
     * 获取蓝牙设备充电状态
     */
    @Override
    public boolean isCharging() {
        return charging;
    }

    /**
     * 获取蓝牙电池电量
     */
    @Override
    public int getBatteryLevel() {
        return batteryLevel;
    }

    /**
     * 设备类型
     */
    @Override
    public boolean isNewBatteryService() {
        // Decided from the scanned device's port version (5 or above), not from the handshake's
        // portVersion. It is false when no device is set, for example after resetState.
        return device != null && device.getPortVersion() >= 5;
    }

    /**
     * 获取当前BLE地址
     */
    @Override
    public String getCurrentConnectedBleMac() {
        BluetoothDevice bluetoothDevice = bleController.getConnectedDevice();
        // Returns an empty string, not null, when nothing is connected.
        return (bluetoothDevice != null ? bluetoothDevice.getAddress() : "");
    }

    /**
     * 获取当前BLE设备
     */
    @Nullable
    @Override
    public BleDevice getCurrentConnectedDevice() {
        return device;
    }

    /**
     * Token
     */
    @Override
    public String getToken() {
        return token;
    }

    /**
     * timezoneMin
     */
    @Override
    public int getTimezoneMin() {
        return timezoneMin;
    }

    /**
     * TimeZone
     */
    @Override
    public int getTimeZone() {
        return timezone;
    }

    /**
     * set App Key
     */
    @Override
    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * 获取语音通道
     */
    @Override
    public int getAudioChannel() {
        return audioChannel;
    }

    @Override
    public boolean isNoNsAgc() {
        return noNsAgc;
    }

    @Override
    public boolean isSupportWifi() {
        return supportWifi;
    }

    @Override
    public boolean isOggAudio() {
        return oggAudio;
    }

    @Override
    public boolean isUsbState() {
        return usbState;
    }

    @Override
    public void restoreFactorySettings(AgentCallback.OnRequest request) {
        // No reply handler is passed, so only the send result is reported. A successful send is
        // followed at once by a local disconnect, and that disconnect is not marked as
        // user-initiated.
        if (!bleController.sendRequest(
                new int[]{-1},
                new StartPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                        if (rc == 0) {
                            bleController.disconnect();
                        }
                    }
                },
                null)) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    @Override
    public void resetPassword(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<ResetPasswordRsp> response) {
        if (!bleController.sendRequest(
                new int[]{7},
                new StopPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        ResetPasswordRsp result;
                        try {
                            result = new ResetPasswordRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    @Override
    public void depair(final AgentCallback.OnRequest request) {
        // Normal depair, with the DFU flag off.
        depair(false, request);
    }

    @Override
    public void disconnectBle() {
        // Marked before disconnecting, so the DISCONNECTED status that follows goes to the
        // listener as a status change rather than as bleConnectFail.
        userDisconnect = true;
        bleController.disconnect();
    }

    @Override
    public void destroy() {
        logInfo("--- destroy ---");
        // The order matters. resetState still calls bleController.resetState, so it must run
        // before the field is set to null. After this, every method that touches bleController or
        // handler throws.
        handler.removeCallbacksAndMessages(null);
        bleController.destroy();
        resetState();
        bleController = null;
        handler = null;
    }

    /**
     * 录音暂停
     */
    @Override
    public void recordPause(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordPauseRsp> response) {
        // Passes session id 0, which is also what older devices always receive.
        recordPause(0, request, response);
    }

    @Override
    public void recordPause(long ssid, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordPauseRsp> response) {
        if (!bleController.sendRequest(
                new int[]{21},
                new SetTimePacket(portVersion < 7 ? 0 : ssid).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        RecordPauseRsp result;
                        try {
                            result = new RecordPauseRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 录音恢复
     */
    @Override
    public void recordResume(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordResumeRsp> response) {
        // Passes session id 0, as recordPause does.
        recordResume(0, request, response);
    }

    @Override
    public void recordResume(long ssid, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<RecordResumeRsp> response) {
        if (!bleController.sendRequest(
                new int[]{22},
                new SetDatePacket(portVersion < 7 ? 0 : ssid).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        RecordResumeRsp result;
                        try {
                            result = new RecordResumeRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 设置隐私模式 [67]
     */
    @Override
    public void setPrivacy(boolean on, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<PrivacySetRsp> response) {
        // Code 103 with the on/off state encoded by FlagPacket; the reply is parsed as
        // PrivacySetRsp.
        if (!bleController.sendRequest(
                new int[]{103},
                new FlagPacket(on).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        PrivacySetRsp result;
                        try {
                            result = new PrivacySetRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 清除录音文件命令 [68]
     */
    @Override
    public void clearRecordFile(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<ClearRecordFileRsp> response) {
        // Code 104 with AckPacket as payload; the reply is parsed into ClearRecordFileRsp.
        if (!bleController.sendRequest(
                new int[]{104},
                new AckPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        ClearRecordFileRsp result;
                        try {
                            result = new ClearRecordFileRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }


    /**
     * 开启Wifi 发送的指令
     */
    @Override
    public void setRouterSsid(String ssid, String psw, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<SetRouterSsidRsp> response) {
        // The router name and password travel together in one DeviceNamePacket on code 14.
        if (!bleController.sendRequest(
                new int[]{14},
                new DeviceNamePacket(ssid, psw).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        SetRouterSsidRsp result;
                        try {
                            result = new SetRouterSsidRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    @Override
    public void getBackLightTime(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        // Every named getter sends READ with value 0, and every setter sends SETTING with its
        // argument. All of them reach commonSettings through changeCommonSetting.
        changeCommonSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.BACK_LIGHT_TIME, 0, request, response);
    }

    @Override
    public void setBackLightTime(long time, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        changeCommonSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.BACK_LIGHT_TIME, time, request, response);
    }

    @Override
    public void getBackLightBrightness(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        changeCommonSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.BACK_LIGHT_BRIGHTNESS, 0, request, response);
    }

    @Override
    public void setBackLightBrightness(long brightness, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        changeCommonSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.BACK_LIGHT_BRIGHTNESS, brightness, request, response);
    }

    @Override
    public void setAutoDeleteRecordFile(long time, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        changeCommonSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.AUTO_DELETE_RECORD_FILE, time, request, response);
    }

    @Override
    public void getAutoDeleteRecordFile(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        changeCommonSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.AUTO_DELETE_RECORD_FILE, 0, request, response);
    }

    @Override
    public void getLanguage(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        changeCommonSetting(Constants.CommonSettings.ActionType.READ, Constants.CommonSettings.SettingType.LANGUAGE, 0, request, response);
    }

    @Override
    public void setLanguage(long language, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        changeCommonSetting(Constants.CommonSettings.ActionType.SETTING, Constants.CommonSettings.SettingType.LANGUAGE, language, request, response);
    }

    /**
     * 获取 LED 亮灭状态
     */
    @Override
    public void getLedStatus(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<GetLedStatusRsp> response) {
        // Reads the LED state with code 33; setLedStatus writes it with code 34.
        if (!bleController.sendRequest(
                new int[]{33},
                new ConfigQueryPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        GetLedStatusRsp result;
                        try {
                            result = new GetLedStatusRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 设置 LED 亮灭状态
     */
    @Override
    public void setLedStatus(boolean on, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<SetLedStatusRsp> response) {
        if (!bleController.sendRequest(
                new int[]{34},
                new InvertedFlagPacket(on).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        SetLedStatusRsp result;
                        try {
                            result = new SetLedStatusRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 常用设置消息
     *
     * @param actionType      动作类型
     * @param type            指的是那个功能操作
     * @param value           参数
     * @param request         发送要求
     * @param responseCommonSettingsRsp 返回类型
     */
    @Override
    public void commonSettings(Constants.CommonSettings.ActionType actionType, int type, long value, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> responseCommonSettingsRsp) {
        // Generic entry for code 8. Callers passing a raw type code skip the SettingType enum used
        // by the named getters and setters.
        if (!bleController.sendRequest(
                new int[]{8},
                new ActionPacket(actionType, type, value).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        CommonSettingsRsp result;
                        try {
                            result = new CommonSettingsRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (responseCommonSettingsRsp != null) {
                            responseCommonSettingsRsp.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 获取存储容量
     */
    @Override
    public void getStorage(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<StorageRsp> response) {
        // Code 6 is the same type that onNotify forwards as deviceOpStorageRsp when the device
        // sends it unprompted.
        if (!bleController.sendRequest(
                new int[]{6},
                new ReadPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        StorageRsp result;
                        try {
                            result = new StorageRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 更新信号指示（RSSI）
     */
    @Override
    public boolean updateRssi() {
        // Returns the controller's result. The RSSI value itself arrives later through
        // onReadRemoteRssi, which forwards it to the listener.
        return bleController.readRemoteRssi();
    }

    @Override
    public void getRecMarkings(long ssid, final AgentCallback.OnRequest request, final AgentCallback.OnResponse<GetRecMarkingRsp> response) {
        final MarkingRecordCache markingCache = MarkingRecordCache.getInstance();
        // Shared singleton reset for this session and the handshake portVersion, so a newer call
        // discards partial markings from an older one.
        markingCache.reset(ssid, portVersion);
        if (!bleController.sendRequest(
                new int[]{35},
                new LongValuePacket(ssid).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        try {
                            // Same multi-packet scheme as getRecSessions, but with code 35. Each
                            // packet is added to the cache, and response fires once the cache is
                            // complete, or with null on a parse error.
                            markingCache.onPacket(callbackResult);
                        } catch (Exception e) {
                            // error ack to ui
                            e.printStackTrace();
                            bleController.removePending(35);
                            if (response != null) {
                                response.onCallback(null);
                            }
                            return;
                        }
                        if (response != null && markingCache.isComplete()) {
                            bleController.removePending(35); // sync complete
                            response.onCallback(markingCache.getResponse());
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 同步 Eye 数据
     */
    @Override
    public void syncEyeData(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<SyncEyeDataRsp> response) {
        final VoiceDataCollector helper = VoiceDataCollector.getInstance();
        // The collector is reinitialised with the current portVersion, and its id is sent in the
        // request. Replies then accumulate in this singleton until it reports complete.
        helper.init(portVersion);
        if (!bleController.sendRequest(
                new int[]{11},
                new IdPacket(helper.getId()).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        try {
                            // Same multi-packet handling, with code 11 removed on completion or
                            // error.
                            helper.onPacket(callbackResult);
                        } catch (Exception e) {
                            // error ack to ui
                            e.printStackTrace();
                            bleController.removePending(11);
                            if (response != null) {
                                response.onCallback(null);
                            }
                            return;
                        }
                        if (response != null && helper.isComplete()) {
                            bleController.removePending(11); // sync complete
                            response.onCallback(helper.getResponse());
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 清除 Eye 数据
     */
    @Override
    public void clearEyeData(final AgentCallback.OnRequest request, final AgentCallback.OnResponse<ClearEyeDataRsp> response) {
        // Single-reply command on code 12; PingPacket is the payload.
        if (!bleController.sendRequest(
                new int[]{12},
                new PingPacket().toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        ClearEyeDataRsp result;
                        try {
                            result = new ClearEyeDataRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * 蓝牙测试速率
     */
    @Override
    public void bleRateTest(final AgentCallback.OnRequest request, ISyncVoiceDataKeepOut callback) {
        // Default payload size 80.
        bleRateTest(80, request, callback);
    }

    @Override
    public void bleRateTest(int size, final AgentCallback.OnRequest request, ISyncVoiceDataKeepOut callback) {
        final int rate = size;
        // The sendRequest result is ignored, so a send that cannot be queued reports nothing to
        // request.
        bleController.sendRequest(new int[]{101}, new ModePacket(rate).toBytes(), new PacketListener() {
            @Override
            public void onChunk(byte[] data, int rc) {
                boolean success = (rc == 0);
                // Two successful sends with the same size end the test. For size 80, the first
                // success stores 80. The second finds rate equal to rateTestValue, resets it to 0
                // and removes pending code 101. Any other outcome stores the new size.
                if (success && rate == rateTestValue) {
                    rateTestValue = 0;
                    bleController.removePending(101);
                } else {
                    rateTestValue = rate;
                }
                if (request != null) {
                    request.onCallback(success);
                }
            }
        }, new PacketHandler() {
            @Override
            public void handlePacket(byte[] data) {
                if (callback == null) {
                    return;
                }
                // Only replies whose first byte is 4 carry data. millis is read as a long from
                // offset 1, the length as a byte from the same offset 1, and the payload is copied
                // from offset 2.
                if (TntBleCommUtils.getInstance().readByte(data, 0) == 4) {
                    long millis = TntBleCommUtils.getInstance().readLong(data, 1);
                    int len = TntBleCommUtils.getInstance().readByte(data, 1);
                    // The length is clamped to the bytes actually present. For example, a 50-byte
                    // reply claiming 100 bytes copies 48.
                    if (len + 2 > data.length) {
                        len = data.length - 2;
                    }
                    byte[] voiceData = new byte[len];
                    System.arraycopy(data, 2, voiceData, 0, len);
                    callback.receiveVoiceData(voiceData, millis);
                }
            }
        });
    }

    private final BleController.ScanCallback2 scanCallback = new BleController.ScanCallback2() {

        @Override
        public void onScanResult(@NonNull ScanResult result) {
            // Results without a name or MAC address are dropped before they reach the listener.
            final BleDevice device = PkgUtils.parseBleDevice(result);
            if(TextUtils.isEmpty(device.getName())||
                    TextUtils.isEmpty(device.getMacAddress())){

                return;
            }
            if (listener != null) {
                // Listener calls run through ThreadUtils, off the controller's callback thread,
                // and an exception thrown by the listener is logged rather than propagated.
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.scanBaleDeviceReceiver(device);
                        } catch (Exception e) {
                            TntBleLog.w(TAG, e, "scanBtDevice-" + device);
                        }
                    }
                }, "scanBaleDeviceReceiver");
            }
        }

        @Override
        public void onMtuChanged(final int mtu, final int statusCode) {
            if (listener != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Status code 0 is passed to the listener as success.
                            listener.mtuChange(mtu, statusCode == 0);
                        } catch (Exception e) {
                            TntBleLog.w(TAG, e, "mtuChange-" + mtu);
                        }
                    }
                }, "mtuChange");
            }
        }

        @Override
        public void batteryLevelUpdate(final int level) {
            // Reports only real changes. Unlike the other events, this listener call runs on the
            // calling thread, not through ThreadUtils.
            if (batteryLevel != level) {
                batteryLevel = level;
                if (listener != null) {
                    try {
                        listener.batteryLevelUpdate(batteryLevel);
                    } catch (Exception e) {
                        TntBleLog.w(TAG, e, "batteryLevelUpdate-" + level);
                    }
                }
            }
        }

        @Override
        public void btStatusChange(@NonNull final BluetoothStatus status) {
            switch (status) {
                case CONNECTED: {
                    // The raw CONNECTED status is not forwarded. It only starts notification setup
                    // and the handshake, and the listener sees CONNECTED from syncTimeWithRetry
                    // once the chain completes.
                    enableNotifications();
                } return;
                case TURNING_OFF:
                case OFF:
                case DISCONNECTED: {
                    // Any pending connect or handshake timeout is dropped, and a running firmware
                    // push is cancelled, because the link is gone.
                    handler.removeMessages(MSG_HANDLE_CONNECT_FAIL);
                    if (isFotaPushing()) {
                        interruptFotaPush();
                    }
                    // An established session or a user-requested disconnect is cleaned up and then
                    // forwarded as a status change below.
                    if (btConnected || userDisconnect) {
                        resetState();
                    } else if (device != null) {
                        resetState();
                        if (listener != null) {
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.bleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_BLE_CONNECT_FAIL);
                                    } catch (Exception e) {
                                        TntBleLog.w(TAG, "bleConnectFail-" + Constants.ConnectBleFailed.CONNECT_BLE_FAILED_BLE_CONNECT_FAIL, e);
                                    }
                                }
                            }, "bleConnectFail");
                        }
                        return;
                    }
                } break;
                default:
                    break;
            }
            // Reached for the other statuses, for a user or post-handshake disconnect, and for a
            // disconnect with no device set.
            if (listener != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.btStatusChange(status);
                        } catch (Exception e) {
                            TntBleLog.w(TAG, e, "btStatusChange-" + status);
                        }
                    }
                }, "btStatusChange");
            }
        }

        @Override
        public void sendMoreFailDisconnect() {
            TntBleLog.w(TAG, "--- sendMoreFailDisconnect ---");
            if (listener != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.sendMoreFailDisconnect();
                        } catch (Exception e) {
                            TntBleLog.w(TAG, e, "sendMoreFailDisconnect-");
                        }
                    }
                }, "sendMoreFailDisconnect");
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            if (listener != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.scanFail(Constants.ScanFailed.find(errorCode));
                        } catch (Exception e) {
                            TntBleLog.w(TAG, e, "scanFailed-" + errorCode);
                        }
                    }
                }, "scanFail");
            }
        }

        @Override
        public void onReadRemoteRssi(final int rssi, final int status) {
            if (listener != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.rssiChange(rssi);
                        } catch (Exception e) {
                            TntBleLog.w(TAG, e, "rssiChange-" + rssi);
                        }
                    }
                }, "rssiChange");
            }
        }

        @Override
        public void onNotify(@NonNull final byte[] data) {
            // 只处理命令回包
            if (TntBleCommUtils.getInstance().readByte(data, 0) == 1) {
                // The command type is read from byte 1 onward. Types not handled below are
                // ignored.
                int callbackType = TntBleCommUtils.getInstance().readCmdType(data, 1);
                switch (callbackType) {
                    case 3: {
                        GetStateRsp result = null;
                        try {
                            result = new GetStateRsp(data);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The USB flag is refreshed only when a listener is set, unlike getState,
                        // which always stores it.
                        if( listener != null && result != null) {
                            usbState = result.isUsbState();
                            final GetStateRsp finalRep = result;
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.deviceStatusRsp(finalRep);
                                    } catch (Exception e) {
                                        TntBleLog.w(TAG, e, "deviceStatusRsp-" + finalRep);
                                    }
                                }
                            }, "deviceStatusRsp");

                        }
                    }
                    break;
                    case 20:
                        // Parse failures for type 20 and several other types below are dropped
                        // silently, with no log.
                        RecordStartRsp recordStartRsp = null;
                        try {
                            recordStartRsp = new RecordStartRsp(data);
                        } catch (Exception e) {
                        }
                        if( listener != null && recordStartRsp != null) {
                            final RecordStartRsp finalRep = recordStartRsp ;
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.deviceOpRecordStart(finalRep);
                                    } catch (Exception e) {
                                        TntBleLog.w(TAG, e, "deviceOpRecordStart-" + finalRep);
                                    }
                                }
                            }, "deviceOpRecordStart");

                        }

                        break;
                    case 23:
                        RecordStopRsp recordStopRsp = null;
                        try {
                            recordStopRsp = new RecordStopRsp(data);
                        } catch (Exception e) {
                        }
                        if( listener != null && recordStopRsp != null) {
                            final RecordStopRsp finalRep = recordStopRsp ;
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.deviceOpRecordStop(finalRep);
                                    } catch (Exception e) {
                                        TntBleLog.w(TAG, e, "deviceOpRecordStop-" + finalRep);
                                    }
                                }
                            }, "deviceOpRecordStop");

                        }
                        break;

                    case 50: {
                        AppFotaPushRsp rep = null;
                        try {
                            rep = new AppFotaPushRsp(data);
                        } catch (Exception e) {

                        }
                        if(listener != null && rep != null) {
                            final AppFotaPushRsp finalRep = rep;
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.deviceFotaResult(finalRep);
                                    } catch (Exception e) {
                                        TntBleLog.w(TAG, e, "deviceFotaResult-" + finalRep);
                                    }
                                }
                            }, "deviceFotaResult");
                        }
                    }
                    break;

                    case 9:


                        BattStatusRsp result = null;
                        try {
                            result = new BattStatusRsp(data);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Level and charging are compared separately, so one notification can fire
                        // none, one or both listener events.
                        if(result != null){
                            if (batteryLevel != result.getLevel()) {
                                batteryLevel = result.getLevel();
                                if (listener != null) {
                                    // The task reads batteryLevel when it runs, so it reports the
                                    // field's value at that moment rather than a captured copy.
                                    ThreadUtils.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                listener.batteryLevelUpdate(batteryLevel);
                                            } catch (Exception e) {
                                                TntBleLog.w(TAG, e, "batteryLevelUpdate");
                                            }
                                        }
                                    }, "batteryLevelUpdate");
                                }
                            }
                            if (charging != result.isCharging()) {
                                charging = result.isCharging();
                                if (listener != null) {
                                    ThreadUtils.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                listener.chargingStatusChange(charging);
                                            } catch (Exception e) {
                                                TntBleLog.w(TAG, e, "chargingStatusChange");
                                            }
                                        }
                                    }, "chargingStatusChange");
                                }
                            }
                        }

                        break;
                    case 6:
                        StorageRsp storageRsp = null;
                        try {
                            storageRsp = new StorageRsp(data);
                        } catch (Exception e) {

                        }
                        if( listener != null && storageRsp != null) {
                            final StorageRsp finalRep = storageRsp;
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.deviceOpStorageRsp(finalRep);
                                    } catch (Exception e) {
                                        TntBleLog.w(TAG, e, "deviceOpStorageRsp-" + finalRep);
                                    }
                                }
                            }, "deviceOpStorageRsp");

                        }
                        break;
                    case 10:

                        BtCloseRsp btCloseRsp = null;
                        try {
                            btCloseRsp = new BtCloseRsp(data);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A type 10 notification is parsed as BtCloseRsp and passed to
                        // deviceSwitchWifiMode.
                        if( listener != null && btCloseRsp != null) {
                            final BtCloseRsp finalRep = btCloseRsp;
                            ThreadUtils.execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        listener.deviceSwitchWifiMode(finalRep);
                                    } catch (Exception e) {
                                        TntBleLog.w(TAG, e, "deviceSwitchWifiMode-" + finalRep);
                                    }
                                }
                            }, "deviceSwitchWifiMode");

                        }
                        break;
                }
            }
        }
    };

    final void syncFileStartInternal(final long sessionId, final long start, final long end, final boolean retry,
                                     final AgentCallback.OnRequest request,
                                     final AgentCallback.OnResponse<SyncFileHeadRsp> headResponse,
                                     final AgentCallback.OnResponse<SyncFileTailRsp> tailResponse,
                                     ISyncVoiceDataKeepOut callback) {
        // Without a callback there is nowhere to deliver data, so the method returns without
        // sending or calling request.
        if (callback == null) {
            return;
        }
        syncFileRunning = false;
        // Codes 28 and 29 are both listed for this one request. SyncFileReceiver handles the
        // replies with the same parameters, so it can restart the request.
        if (!bleController.sendRequest(
                new int[]{28, 29},
                new TripleValuePacket(sessionId, start, end).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        // Only retried sends are repeated. Starting with a count of 0, failures 1
                        // and 2 resend; the third reaches request with false. The count is reset
                        // only by a successful send or a send that was not a retry, so after
                        // giving up it stays at 3.
                        if (rc != 0 && retry) {
                            syncFileRetryCount++;
                            if (syncFileRetryCount < 3) {
                                // retry
                                syncFileStartInternal(sessionId, start, end, true, request, headResponse, tailResponse, callback);
                                return;
                            }
                        } else {
                            syncFileRetryCount = 0;
                        }
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new SyncFileReceiver(this, start, retry, sessionId, end, request, headResponse, tailResponse, callback))) {
            // When a retried send cannot even be queued, nothing is reported to request.
            if (retry) return;
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    private void changeCommonSetting(Constants.CommonSettings.ActionType actionType, Constants.CommonSettings.SettingType settingType, long value,
                                     final AgentCallback.OnRequest request, final AgentCallback.OnResponse<CommonSettingsRsp> response) {
        // Maps the enum to its numeric code; the call is otherwise the same as commonSettings.
        commonSettings(actionType, settingType.getCode(), value, request, response);
    }

    private void handleConnectFail(@NonNull final Constants.ConnectBleFailed reason) {
        // Removed first, so a timeout cannot fire a second failure report after this one.
        handler.removeMessages(MSG_HANDLE_CONNECT_FAIL);
        logWarning("bleConnectFail-" + reason);
        if (bleController.isConnected()) {
            // A working session whose serial number is allowed is left connected, and only the
            // listener is told.
            if (btConnected && LicenseChecker.getInstance().isSnAllowed()) {
                return;
            }
            // Sets the controller's own userDisconnect field, not this agent's field of the same
            // name.
            bleController.userDisconnect = true;
            // After a single-round handshake with a rejected serial number, the device is sent a
            // depair command instead of being disconnected directly.
            if (oldHandshake && !LicenseChecker.getInstance().isSnAllowed()) {
                depair(null);
            } else {
                bleController.disconnect();
            }
        } else {
            // With no link, the state is cleared here. With a link, it is cleared by the
            // DISCONNECTED status that follows.
            resetState();
        }

        // The listener is told in every case, including when the session was kept.
        if (listener != null) {
            ThreadUtils.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        listener.bleConnectFail(reason);
                    } catch (Exception e) {
                        TntBleLog.w(TAG, e, "bleConnectFail-" + reason);
                    }
                }
            }, "bleConnectFail");
        }
    }

    @Override
    public void depair(boolean isDFU, final AgentCallback.OnRequest request) {
        // Like restoreFactorySettings, it passes no reply handler, so only the send result reaches
        // request. With a null request, as handleConnectFail uses, nothing is reported.
        if (!bleController.sendRequest(
                new int[]{-1},
                new SwitchPacket(isDFU).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                null)) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    /**
     * Clears per-connection state and the controller's state. Capability fields, portVersion,
     * token-independent settings and the retry counters are kept. Clearing device makes
     * isNewBatteryService false and stops the DISCONNECTED branch from reporting a connect
     * failure.
     */
    private void resetState() {
        batteryLevel = -1;
        charging = false;
        btConnected = false;
        oldHandshake = false;
        token = null;
        device = null;
        usbState = false;
        bleController.resetState();
    }

    final void logWarning(String msg) {
        TntBleLog.w(TAG, msg);
    }

    final void logInfo(String msg) {
        TntBleLog.i(TAG, msg);
    }

    private void checkSerialNumber(String ssn) {
        TntBleLog.i(TAG, "start checkSn");
        // Compares the serial number the device reports with the scanned device's serial number
        // and version name. A null device fails the check and ends the connection.
        if (device != null && LicenseChecker.getInstance().checkSn(context, device.getSerialNumber(), ssn, device.getVersionName())) {
            TntBleLog.i(TAG, "checkSn result: Pass");
        } else {
            TntBleLog.w(TAG, "checkSn result: Fail");
            handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_SN_NOT_MATCH);
        }
    }


    // ==================================================================================
    private void enableNotifications() {
        // Newer devices, with port version 5 or above, only need data notifications before the
        // handshake. Older ones first enable battery-level notifications and read the level, then
        // enable data notifications. Each step runs from the previous step's success callback, and
        // any failure ends in CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL.
        if (isNewBatteryService()) {
            logInfo("New Battery Service");
            if (!bleController.enableNotifications(new PacketListener() {
                @Override
                public void onChunk(byte[] data, int rc) {
                    if (rc != 0) {
                        logWarning("setDataNotify:error-" + rc);
                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                        return;
                    }
                    performOneHandshake();
                }
            })) {
                logWarning("setDataNotify:fail");
                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
            }
        } else {
            if (!bleController.setNotification(true, new PacketListener() {
                @Override
                public void onChunk(byte[] data, int rc) {
                    if (rc != 0) {
                        logWarning("setBatteryLevelNotify:error-" + rc);
                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                        return;
                    }
                    if (!bleController.readBatteryLevel(new PacketListener() {
                        @Override
                        public void onChunk(byte[] data, int rc) {
                            if (rc != 0) {
                                logWarning("readBatteryLevel:error-" + rc);
                                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                                return;
                            }
                            if (data != null && data.length > 0) {
                                // Takes the first byte of the GATT battery read as the level.
                                batteryLevel = data[0];
                            }
                            if (!bleController.enableNotifications(new PacketListener() {
                                @Override
                                public void onChunk(byte[] data, int rc) {
                                    if (rc != 0) {
                                        logWarning("setDataNotify:error-" + rc);
                                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                                        return;
                                    }
                                    performOneHandshake();
                                }
                            })) {
                                logWarning("setDataNotify:fail");
                                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                            }
                        }
                    })) {
                        logWarning("readBatteryLevel:fail");
                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                    }
                }
            })) {
                logWarning("setBatteryLevelNotify:fail");
                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
            }
        }
    }
    private void performOneHandshake() {
        // Fails before sending anything when no token was given.
        if (TextUtils.isEmpty(token)) {
            handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_UUID_IS_EMPTY);
            return;
        }
        // Stage 0 of the handshake. Replies of type 1 and type 2 are both routed here: 1 completes
        // a single-round handshake, and 2 starts the two-round one.
        if (!bleController.sendRequest(
                new int[]{1, 2},
                new LabelPacket(bleController.getHandshakeType(), 0, token, device.getPortVersion()).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (rc != 0) {
                            logWarning("HandShakeReq:error-" + rc);
                            handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                        }
                        // Devices with a port version below 3 get the handshake wait started here,
                        // whatever rc was. Newer devices start it after the second round is sent.
                        if (device.getPortVersion() < 3) {
                            // 旧协议版本在此启动握手超时
                            startHandshakeTimeout(handshakeTimeout);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        // Replies whose first byte is not 1 are ignored and leave the request
                        // pending.
                        if (TntBleCommUtils.getInstance().readByte(callbackResult, 0) != 1) {
                            return;
                        }
                        int callbackType = TntBleCommUtils.getInstance().readCmdType(callbackResult, 1);
                        switch (callbackType) {
                            case 1:
                                HandShakeRsp result;
                                try {
                                    result = new HandShakeRsp(callbackResult);
                                } catch (Exception e) {
                                    TntBleLog.e(TAG, e);
                                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                                    return;
                                }
                                // The capability values are also published to TntAgent statics, so
                                // other parts of the SDK read them globally.
                                portVersion = result.getPortVersion();
                                timezone = result.getTimezone();
                                timezoneMin = result.getTimezoneMin();
                                audioChannel = result.getAudioChannel();
                                supportWifi = result.isSupportWifi();
                                noNsAgc = result.isNoNsAgc();
                                oggAudio = result.isOggAudio();
                                logInfo("audioChannel:" + audioChannel);
                                logInfo("supportWifi:" + supportWifi);
                                logInfo("noNsAgc:" + noNsAgc);
                                logInfo("isOggAudio:" + oggAudio);
                                TntAgent.OPUS_CHANNEL = audioChannel;
                                // The frame size scales with the channel count; for example, 2
                                // channels give 160.
                                TntAgent.OPUS_FRAME_SIZE = audioChannel * 80;
                                TntAgent.isNoNsAgc = noNsAgc;
                                TntAgent.isOggAudio = oggAudio;

                                // Both flags are set before the status is checked, so the failing
                                // statuses reach handleConnectFail with btConnected already true.
                                oldHandshake = true;
                                btConnected = true;
                                logInfo("old HandShakeRsp: " + result.toString());
                                switch (result.getStatus()) {
                                    case 0:
                                        // 获取sn、验证尾号、连续完成后，获取设备电量和同步时间
                                        getSsn(new AgentCallback.OnRequest() {
                                            @Override
                                            public void onCallback(boolean isSuccess) {
                                                if (!isSuccess) {
                                                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                                                }
                                            }
                                        }, new AgentCallback.OnResponse<GetSsnRsp>() {
                                            @Override
                                            public void onCallback(GetSsnRsp response) {
                                                // The serial check runs first. Only when it leaves
                                                // the serial number allowed does the battery and
                                                // time-sync chain start, with a fresh retry count.
                                                checkSerialNumber(response.getSsn());
                                                if (LicenseChecker.getInstance().isSnAllowed()) {
                                                    batteryRetryCount = 0;
                                                    checkBatteryLevel();
                                                }
                                            }
                                        });
                                        break;
                                    case 1:
                                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                                        break;
                                    case 2:
                                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING);
                                        break;
                                    case 3:
                                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE);
                                        break;
                                    default:
                                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                                }
                                return;
                            case 2:
                                // A serial-number reply means the device answered stage 0, so the
                                // connect timeout is cancelled. The handshake wait is posted later
                                // by the second round.
                                handler.removeMessages(MSG_HANDLE_CONNECT_FAIL);
                                GetSsnRsp result1;
                                try {
                                    result1 = new GetSsnRsp(callbackResult);
                                } catch (Exception e) {
                                    TntBleLog.w(TAG, e, "GetSsnRsp:fail");
                                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                                    return;
                                }
                                logInfo("getSsnRsp:" + result1);
                                checkSerialNumber(result1.getSsn());
                                // Runs even after a failed serial check; performTwoHandshake then
                                // sends nothing unless the serial number is allowed.
                                performTwoHandshake();
                                return;
                            default:
                                TntBleLog.w(TAG, "HandShakeReq:fail-callbackType:" + callbackType);
                                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                        }
                    }
                })) {
            logWarning("HandShakeReq:one--sendFail");
            handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
        }
    }

    private void performTwoHandshake() {
        logInfo("twoHandshake");
        // With the serial number not allowed, nothing is sent, and the failure is already reported
        // by checkSerialNumber.
        if (LicenseChecker.getInstance().isSnAllowed()) {
            if (!bleController.sendRequest(
                    new int[]{1},
                    new LabelPacket(bleController.getHandshakeType(), 1, token, device.getPortVersion()).toBytes(),
                    new PacketListener() {
                        @Override
                        public void onChunk(byte[] data, int rc) {
                            if (rc != 0) {
                                logWarning("HandShakeReq:error-" + rc);
                                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                            }
                            // Starts the handshake wait whatever rc was. This replaces any pending
                            // timeout with handshakeTimeout and tells the listener how long the
                            // wait is.
                            startHandshakeTimeout(handshakeTimeout);
                        }
                    },
                    new PacketHandler() {
                        @Override
                        public void handlePacket(byte[] callbackResult) {
                            HandShakeRsp result;
                            try {
                                result = new HandShakeRsp(callbackResult);
                            } catch (Exception e) {
                                TntBleLog.e(TAG, e);
                                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                                return;
                            }
                            logInfo("twoHandshakeRsp: " + result.toString());
                            switch (result.getStatus()) {
                                case 0:
                                    // Only status 0 copies the capability values and marks the
                                    // session connected. Then the battery check and time sync
                                    // complete the connection.
                                    portVersion = result.getPortVersion();
                                    timezone = result.getTimezone();
                                    timezoneMin = result.getTimezoneMin();
                                    audioChannel = result.getAudioChannel();
                                    supportWifi = result.isSupportWifi();
                                    noNsAgc = result.isNoNsAgc();
                                    oggAudio = result.isOggAudio();
                                    logInfo("audioChannel:" + audioChannel);
                                    logInfo("supportWifi:" + supportWifi);
                                    logInfo("noNsAgc:" + noNsAgc);
                                    logInfo("isOggAudio:" + oggAudio);
                                    TntAgent.OPUS_CHANNEL = audioChannel;
                                    TntAgent.OPUS_FRAME_SIZE = audioChannel * 80;
                                    TntAgent.isNoNsAgc = noNsAgc;
                                    TntAgent.isOggAudio = oggAudio;

                                    btConnected = true;
                                    batteryRetryCount = 0;
                                    checkBatteryLevel();
                                    break;
                                // Statuses 1 to 3 map to distinct failure reasons, and any other
                                // value is a generic handshake failure.
                                case 1:
                                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                                    break;
                                case 2:
                                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_DEVICE_RECORDING);
                                    break;
                                case 3:
                                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL_USER_REFUSE);
                                    break;
                                default:
                                    handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_FAIL);
                            }
                        }
                    })) {
                logWarning("HandShakeReq:two--sendFail");
                handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
            }
        }
    }

    private void startHandshakeTimeout(final long time) {
        // handshake timeout
        if (time > 0) {
            TntBleLog.w(TAG, "HandShakeReq:handshakeTimeout-changeTo " + time);
            // The pending deadline is replaced rather than added to, so the handshake wait starts
            // over from now.
            handler.removeMessages(MSG_HANDLE_CONNECT_FAIL);
            if (listener != null) {
                ThreadUtils.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            listener.handshakeWaitSure(time);
                        } catch (Exception e) {
                            TntBleLog.w(TAG, e, "handshakeTimeoutChangeTo-" + time);
                        }
                    }
                }, "handshakeWaitSure");
            }
            handler.sendEmptyMessageDelayed(MSG_HANDLE_CONNECT_FAIL, time);
        }
    }

    private void syncTimeWithRetry() {
        logInfo("syncTimeCount:" + syncTimeRetryCount);
        // The request and response callbacks share syncTimeRetryCount. A send failure and a null
        // reply each count as one failed attempt.
        syncTime(new AgentCallback.OnRequest() {
            @Override
            public void onCallback(boolean isSuccess) {
                if (!isSuccess) {
                    syncTimeRetryCount++;
                    if (syncTimeRetryCount > 3) {
                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_SYNC_TIME_FAIL);
                    } else {
                        syncTimeWithRetry();
                    }
                }
            }
        }, new AgentCallback.OnResponse<TimeSyncRsp>() {
            @Override
            public void onCallback(TimeSyncRsp response) {
                // A parsed reply completes the connection. The remaining timeout is removed, and
                // only now does the listener receive CONNECTED.
                if (response != null) {
                    // 清除超时回调
                    handler.removeMessages(MSG_HANDLE_CONNECT_FAIL);
                    if (listener != null) {
                        ThreadUtils.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    listener.btStatusChange(BluetoothStatus.CONNECTED);
                                } catch (Exception e) {
                                    TntBleLog.w(TAG, e, "syncTime-" + syncTimeRetryCount);
                                }
                            }
                        }, "btStatusChange");
                    }
                } else {
                    syncTimeRetryCount++;
                    // Starting from 0, the first three failures resend; the fourth ends the
                    // connection with CONNECT_BLE_FAILED_SYNC_TIME_FAIL.
                    if (syncTimeRetryCount > 3) {
                        handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_SYNC_TIME_FAIL);
                    } else {
                        syncTimeWithRetry();
                    }
                }
            }
        });
    }

    private void checkBatteryLevel() {
        logInfo("getBatLevelCount:" + batteryRetryCount);
        // Newer devices are asked for battery status over the command channel, with the same
        // four-attempt limit as the time sync. On success the level and charging state are cached
        // before the time sync starts.
        if (isNewBatteryService()) {
            getBattStatus(new AgentCallback.OnRequest() {
                @Override
                public void onCallback(boolean isSuccess) {
                    if (!isSuccess) {
                        batteryRetryCount++;
                        if (batteryRetryCount > 3) {
                            logWarning("setBatteryLevelNotify:fail");
                            handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                        } else {
                            checkBatteryLevel();
                        }
                    }
                }
            }, new AgentCallback.OnResponse<BattStatusRsp>() {
                @Override
                public void onCallback(BattStatusRsp response) {
                    if (response != null) {
                        batteryLevel = response.getLevel();
                        charging = response.isCharging();

                        syncTimeRetryCount = 0;
                        syncTimeWithRetry();
                    } else {
                        batteryRetryCount++;
                        if (batteryRetryCount > 3) {
                            logWarning("setBatteryLevelNotify:fail");
                            handleConnectFail(Constants.ConnectBleFailed.CONNECT_BLE_FAILED_HANDSHAKE_CMD_SEND_FAIL);
                        } else {
                            checkBatteryLevel();
                        }
                    }
                }
            });
        } else {
            // Older devices already had their level read from the GATT battery characteristic in
            // enableNotifications, so they go straight to the time sync.
            logInfo("old battery service");
            syncTimeRetryCount = 0;
            syncTimeWithRetry();
        }
    }

    private void syncStatistics(final int value) {
        // The send result is only logged. A failure to queue ends the statistics chain with
        // nothing reported.
        TntBleLog.i(TAG, value + " sendMsg syncStatistics:" + bleController.sendRequest(
                new int[]{61},
                new IntValuePacket(value).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (rc == 0) {
                            // 准备数据
                            StatCollector.getInstance().setDeviceName(device.getSerialNumber());
                        } else {
                            TntBleLog.w(TAG, value + " syncStatistics: " + Arrays.toString(data) + " errorCode: " + rc);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        SyncStatFileRsp result;
                        try {
                            result = new SyncStatFileRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        TntBleLog.d(TAG, value + " syncStatistics result: " + result);
                        if (result != null) {
                            // Every parsed packet goes to the collector first. isSavePass only
                            // matters when the packet is the last one.
                            boolean isSavePass = StatCollector.getInstance().processStatFile(result);
                            // A non-negative reason ends the chain and removes pending code 61.
                            if (result.getReason() >= 0) {
                                bleController.removePending(61);
                                TntBleLog.w(TAG, result.getDate() + " syncStatistics Reason:" + result.getReason());
                            } else if (result.getTotal() == result.getIndex() + 1) {
                                bleController.removePending(61);
                                if (isSavePass) {
                                    syncStatistics(result.getDate());
                                } else {
                                    TntBleLog.w(TAG, result.getDate() + " uploadStatistics Fail");
                                }
                            }
                        }
                    }
                }));
    }

    private void startRecordInternal(final int recordMode, final AgentCallback.OnRequest request,
                                     final AgentCallback.OnResponse<RecordStartRsp> response, final ISyncVoiceDataKeepOut callback) {
        // Code 20 with the record mode; the same type also arrives unprompted and is forwarded by
        // onNotify as deviceOpRecordStart.
        if (!bleController.sendRequest(
                new int[]{20},
                new ModeSettingPacket(recordMode).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        RecordStartRsp result;
                        try {
                            result = new RecordStartRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                        // The data sync starts only when a callback was given and the device
                        // accepted the start with status 0.
                        if (callback != null && result != null && result.getStatus() == 0) {
                            // 开始同步录音数据
                            syncFileStart(result.getSessionId(), result.getStart(), 0L, new AgentCallback.OnRequest() {
                                @Override
                                public void onCallback(boolean isSuccess) {
                                    if (request != null) {
                                        request.onCallback(isSuccess);
                                    }
                                }
                            }, null, null, callback);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }

    private void stopRecordInternal(int offline, AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordStopRsp> response) {
        // Code 23 with the mode passed by the caller. stopRecord passes 1 and stopImmediateRecord
        // passes 2, matching their start modes.
        if (!bleController.sendRequest(
                new int[]{23},
                new VolumePacket(offline).toBytes(),
                new PacketListener() {
                    @Override
                    public void onChunk(byte[] data, int rc) {
                        if (request != null) {
                            request.onCallback(rc == 0);
                        }
                    }
                },
                new PacketHandler() {
                    @Override
                    public void handlePacket(byte[] callbackResult) {
                        RecordStopRsp result;
                        try {
                            result = new RecordStopRsp(callbackResult);
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = null;
                        }
                        if (response != null) {
                            response.onCallback(result);
                        }
                    }
                })) {
            if (request != null) {
                request.onCallback(false);
            }
        }
    }
}
