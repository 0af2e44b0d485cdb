package com.torsatec.penblesdk.core;

import android.bluetooth.le.ScanFilter;

import androidx.annotation.Nullable;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.BleDevice;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.BattStatusRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.ClearEyeDataRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.ClearRecordFileRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.CommonSettingsRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetLedStatusRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetRecMarkingRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetRecSessionsRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetSsnRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetStateRsp;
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
import com.torsatec.penblesdk.entity.bean.blepkg.response.TimeSyncRsp;
import com.torsatec.penblesdk.impl.ble.BleAgentListener;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;

/**
 * BLE agent
 *
 */
public interface IBleAgent extends IAgent {

    /**
     * 蓝牙连接状态
     *
     * @return {@link BluetoothStatus}
     */
    BluetoothStatus getBleStatus();

    /**
     * 连接蓝牙
     *
     * @param bleDevice 需要连接的蓝牙{@link BleDevice}
     * @param mac       即在设备上显示的MAC地址
     */
    void connectionBLE(BleDevice bleDevice, String mac);

    /**
     * 连接蓝牙，带连接超时及扫描超时
     *
     * @param bleDevice         {@link BleDevice}
     * @param mac               即在设备上显示的MAC地址
     * @param connectionTimeout ms
     * @param scanTimeout       ms
     */
    void connectionBLE(BleDevice bleDevice, String mac, long connectionTimeout, long scanTimeout);

    /**
     * 断开蓝牙连接
     */
    void disconnectBle();

    /**
     * Turns the phone's Bluetooth adapter on or off; the boolean reports whether the request was
     * accepted, not that the adapter has reached the new state.
     */
    boolean setEnableBt(boolean enable);

    /**
     * Reports whether the phone's Bluetooth adapter is on, which is separate from whether a pen is
     * connected.
     */
    boolean isEnableBt();

    /**
     * True only while a device link is up; use getBleStatus when the intermediate connection
     * states matter.
     */
    boolean isBtConnected();

    /**
     * 是否支持BLE
     *
     * @return true
     */
    boolean isSupportedBLE();

    /**
     * 开始或停止扫描BLE
     *
     * @param enable 是否扫描
     * @return 是否执行成功
     */
    boolean scanBle(boolean enable);

    /**
     * 是否正在扫描BLE
     *
     * @return boolean
     */
    boolean isScanningBle();

    /**
     * 添加扫描过滤器
     *
     * @param filter {@link ScanFilter}
     * @return 添加成功
     */
    boolean addScanFilter(ScanFilter filter);

    /**
     * 移除扫描过滤器
     *
     * @param token {@link ScanFilter}
     * @return 删除成功
     */
    boolean removeScanFilter(ScanFilter token);

    /**
     * 清理所有过滤器
     */
    void clearScanFilter();

    /**
     * 读取当前蓝牙连接的信号强度
     *
     * @return 是否执行成功
     */
    boolean updateRssi();

    /**
     * Token tied to the current pairing; depair and resetPassword are the calls that act on the
     * pairing itself.
     */
    String getToken();

    /**
     * 是否支持wifi
     *
     * @return true
     */
    boolean isSupportWifi();

    /**
     * 是否处于USB状态
     *
     * @return boolean
     */
    boolean isUsbState();

    /**
     * 是否是OGG格式音频
     *
     * @return boolean
     */
    boolean isOggAudio();

    /**
     * MAC of the device currently connected; the mac passed to connectionBLE is the address shown
     * on the device, so the two strings need not be compared for equality.
     */
    String getCurrentConnectedBleMac();

    /**
     * Returns null when no device is connected, so callers must check before reading fields.
     */
    @Nullable
    BleDevice getCurrentConnectedDevice();

    /**
     * 设置AppKey
     */
    void setAppKey(String appKey);

    /**
     * 解除配对
     *
     * @param timeout {@link AgentCallback.OnRequest}
     */
    void depair(AgentCallback.OnRequest timeout);

    /**
     * 解除配对
     *
     * @param force   是否强制
     * @param timeout {@link AgentCallback.OnRequest}
     */
    void depair(boolean force, AgentCallback.OnRequest timeout);

    /**
     * 获取设备SN
     *
     * @param result Callback when received the packet
     */
    void getSsn(AgentCallback.OnRequest request, AgentCallback.OnResponse<GetSsnRsp> result);

    /**
     * UTC时区偏移
     */
    int getTimeZone();

    /**
     * Minute part of the UTC offset, kept beside getTimeZone so that zones with half-hour or
     * quarter-hour offsets can be expressed; both are read when syncTime builds its packet.
     */
    int getTimezoneMin();

    /**
     * 同步时间
     */
    void syncTime(AgentCallback.OnRequest request, AgentCallback.OnResponse<TimeSyncRsp> result);

    /**
     * 开始同步录音
     *
     * @param request  Callback when received the packet
     * @param recStart Callback when recording started
     * @param dataCb   Callback when receiving audio data
     */
    void startSyncRecord(AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordStartRsp> recStart, ISyncVoiceDataKeepOut dataCb);

    /**
     * 开始即时录音
     *
     * @param request  Callback when received the packet
     * @param recStart Callback when recording started
     * @param dataCb   Callback when receiving audio data
     */
    void startImmediateRecord(AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordStartRsp> recStart, ISyncVoiceDataKeepOut dataCb);

    /**
     * 开始录音
     *
     * @param request Callback when received the packet
     * @param result  Callback when recording started
     */
    void startRecord(AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordStartRsp> result);


    /**
     * 停止录音
     *
     * @param request Callback when received the packet
     * @param result  file info and session info{@link RecordStopRsp}
     */
    void stopRecord(AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordStopRsp> result);

    /**
     * Stop immediate record
     *
     * @param request Callback when received the packet
     * @param result  result
     */
    void stopImmediateRecord(AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordStopRsp> result);

    /**
     * 暂停录音
     *
     * @param request Callback when received the packet
     * @param result  Callback when recording paused
     */
    void recordPause(long id, AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordPauseRsp> result);

    /**
     * Overload without a recording id; the id form above targets a given recording, so prefer it
     * when more than one recording may be known.
     */
    void recordPause(AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordPauseRsp> result);

    /**
     * 恢复录音
     *
     * @param request Callback when received the packet
     * @param result  Callback when recording resumed
     */
    void recordResume(long id, AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordResumeRsp> result);

    /**
     * Overload without a recording id, the counterpart of the id form above; pair it with the
     * matching recordPause variant.
     */
    void recordResume(AgentCallback.OnRequest request, AgentCallback.OnResponse<RecordResumeRsp> result);

    /**
     * 同步录音文件
     *
     * @param request    Callback when received the packet
     * @param startParam Callback when file head received {@link SyncFileHeadRsp}
     * @param endParam   Callback when file tail received {@link SyncFileTailRsp}
     * @param dataCb     voice data callback
     */
    void syncFileStart(long file_id, long offset, long mode, AgentCallback.OnRequest request, AgentCallback.OnResponse<SyncFileHeadRsp> startParam,
                       AgentCallback.OnResponse<SyncFileTailRsp> endParam, ISyncVoiceDataKeepOut dataCb);

    /**
     * 停止同步录音文件
     *
     * @param timeout    {@link AgentCallback.OnRequest}
     * @param syncResult Callback when sync stopped
     */
    void syncFileStop(AgentCallback.OnRequest timeout, AgentCallback.OnResponse<SyncRecFileStopRsp> syncResult);

    /**
     * 删除录音文件
     *
     * @param file_id delete file id
     * @param result  delete result
     */
    void syncFileDel(long file_id, AgentCallback.OnRequest timeout, AgentCallback.OnResponse<SyncRecFileDelRsp> result);

    /**
     * 获取设备状态
     *
     * @param request Callback when received the packet
     * @param result  Callback when device state received {@link GetStateRsp}
     */
    void getState(AgentCallback.OnRequest request, AgentCallback.OnResponse<GetStateRsp> result);

    /**
     * 获取电池状态
     *
     * @param request Callback when received the packet
     * @param result  Callback when battery state received {@link BattStatusRsp}
     */
    void getBattStatus(AgentCallback.OnRequest request, AgentCallback.OnResponse<BattStatusRsp> result);

    /**
     * Cached battery level with no request sent; call getBattStatus to refresh it from the device.
     */
    int getBatteryLevel();

    /**
     * List of recorded sessions in the file
     *
     * @param request Callback when received the packet
     * @param result  Callback when session info received  {@link GetRecSessionsRsp}
     */
    void getRecSessions(long id, AgentCallback.OnRequest request, AgentCallback.OnResponse<GetRecSessionsRsp> result);

    /**
     * Same as the overload above, with split choosing how sessions in the file are returned; the
     * shorter form is the default for callers that do not care.
     */
    void getRecSessions(long id, boolean split, AgentCallback.OnRequest request, AgentCallback.OnResponse<GetRecSessionsRsp> result);

    /**
     * Storage information
     *
     * @param request Callback when received the packet
     * @param result  Callback when storage info received  {@link StorageRsp}
     */
    void getStorage(AgentCallback.OnRequest request, AgentCallback.OnResponse<StorageRsp> result);

    /**
     * 设置隐私模式
     *
     * @param enable  是否开启
     * @param request Callback when received the packet
     * @param result  {@link PrivacySetRsp}
     */
    void setPrivacy(boolean enable,AgentCallback.OnRequest request, AgentCallback.OnResponse<PrivacySetRsp> result);

    /**
     * 清除录音文件
     *
     * @param request {@link AgentCallback.OnRequest}
     * @param result  {@link AgentCallback.OnResponse}
     */
    void clearRecordFile(AgentCallback.OnRequest request, AgentCallback.OnResponse<ClearRecordFileRsp> result);

    /**
     * 获取背光时间
     *
     * @param request Callback when received the packet
     * @param result  {@link CommonSettingsRsp}
     */
    void getBackLightTime(AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * Writes the backlight time; value uses the same units as the value read back by
     * getBackLightTime, and the reply arrives as a CommonSettingsRsp.
     */
    void setBackLightTime(long value, AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * 获取背光亮度
     *
     * @param request Callback when received the packet
     * @param result  {@link CommonSettingsRsp}
     */
    void getBackLightBrightness(AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * Writes the backlight brightness; the accepted range is set by the device, so read it back
     * with getBackLightBrightness to confirm the change.
     */
    void setBackLightBrightness(long value, AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * 设置自动删除录音文件
     *
     * @param value
     * @param request Callback when received the packet
     * @param result  {@link CommonSettingsRsp}
     */
    void setAutoDeleteRecordFile(long value, AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * 获取自动删除录音文件设置
     *
     * @param request Callback when received the packet
     * @param result  {@link CommonSettingsRsp}
     */
    void getAutoDeleteRecordFile(AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * 通用设置
     *
     * @param request Callback when received the packet
     * @param result  {@link CommonSettingsRsp}
     */
    void commonSettings(Constants.CommonSettings.ActionType action, int settingId, long value, AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * 获取语言
     *
     * @param request Callback when received the packet
     * @param result  {@link CommonSettingsRsp}
     */
    void getLanguage(AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * Writes the device language as a numeric code of the same form getLanguage returns, not as a
     * locale string.
     */
    void setLanguage(long value, AgentCallback.OnRequest request, AgentCallback.OnResponse<CommonSettingsRsp> result);

    /**
     * 设置LED状态
     *
     * @param isNormal LED状态
     * @param request  Callback when received the packet
     * @param result   {@link SetLedStatusRsp}
     */
    void setLedStatus(boolean isNormal, AgentCallback.OnRequest request, AgentCallback.OnResponse<SetLedStatusRsp> result);

    /**
     * Reads the LED mode that setLedStatus writes; the reply is a separate GetLedStatusRsp type,
     * not a CommonSettingsRsp.
     */
    void getLedStatus(AgentCallback.OnRequest request, AgentCallback.OnResponse<GetLedStatusRsp> result);

    /**
     * 恢复出厂设置
     *
     * @param request Callback when received the packet
     */
    void restoreFactorySettings(AgentCallback.OnRequest request);

    /**
     * 同步眼动数据
     *
     * @param request Callback when received the packet
     * @param result  {@link SyncEyeDataRsp}
     */
    void syncEyeData(AgentCallback.OnRequest request, AgentCallback.OnResponse<SyncEyeDataRsp> result);

    /**
     * 获取录音标记
     *
     * @param request Callback when received the packet
     * @param result  {@link GetRecMarkingRsp}
     */
    void getRecMarkings(long file_id, AgentCallback.OnRequest request, AgentCallback.OnResponse<GetRecMarkingRsp> result);

    /**
     * 清除眼动数据
     *
     * @param request Callback when received the packet
     * @param result  {@link ClearEyeDataRsp}
     */
    void clearEyeData(AgentCallback.OnRequest request, AgentCallback.OnResponse<ClearEyeDataRsp> result);

    /**
     * 热切换wifi
     *
     * @param ssid     SSID
     * @param password 密码
     * @param request  Callback when received the packet
     * @param result   {@link SetRouterSsidRsp}
     */
    void setRouterSsid(String ssid, String password, AgentCallback.OnRequest request, AgentCallback.OnResponse<SetRouterSsidRsp> result);

    /**
     * 音频接收通道
     */
    int getAudioChannel();

    /**
     * 发送失败的最大次数
     */
    int getSendFailMaxCount();

    /**
     * 发送失败的最大次数
     *
     * @param failMaxCount
     */
    void setSendFailMaxCount(int failMaxCount);

    /**
     * 设置服务监听
     *
     * @param listener
     */
    void setServiceListener(BleAgentListener listener);

    /**
     * Requests a new BLE MTU; false means the request could not be issued, and the size actually
     * granted may be smaller than the one asked for.
     */
    boolean setMtu(int mtu);

    /**
     * Starts a firmware push from the file at path; md5 is the checksum of that file and version
     * is the firmware version string, with progress and result reported through the listener.
     */
    void appFotaPush(String version, String path, String md5, AgentCallback.BleAgentOtaPushListener listener);

    /**
     * Boxed Boolean rather than boolean, so unboxing a null result throws; compare with
     * Boolean.TRUE instead of unboxing.
     */
    Boolean isFotaPushing();

    /**
     * Stops a push started by appFotaPush; check isFotaPushing first to see whether one is under
     * way.
     */
    void interruptFotaPush();

    /**
     * Throughput test whose data arrives through the voice-data callback; wType selects the test
     * variant.
     */
    void bleRateTest(int wType, AgentCallback.OnRequest request, ISyncVoiceDataKeepOut syncVoiceDataKeepOut);

    /**
     * Runs the throughput test with the default test type.
     */
    void bleRateTest(AgentCallback.OnRequest request, ISyncVoiceDataKeepOut syncVoiceDataKeepOut);

    boolean isCharging();

    /**
     * Tells whether the device audio lacks noise suppression and automatic gain control, which
     * matters when processing the received audio.
     */
    boolean isNoNsAgc();

    /**
     * Tells which battery service layout the connected device exposes, which determines how
     * battery values are read.
     */
    boolean isNewBatteryService();

    void resetPassword(AgentCallback.OnRequest request, AgentCallback.OnResponse<ResetPasswordRsp> result);

    /**
     * Releases the agent; disconnect first, since no call on this instance is meant to be used
     * after destroy.
     */
    void destroy();
}
