package com.lansalix.pen_sdk.core;

import android.app.Activity;
import android.bluetooth.le.ScanFilter;

import androidx.annotation.Nullable;

import com.actions.bluetooth.ota.OTAManager;
import com.actions.ibluz.factory.IBluzDevice;
import com.obralia.sjotakit.SJOTAUpdateCallBack;
import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.entity.BatteryMessage;
import com.lansalix.pen_sdk.entity.BluetoothStatus;
import com.lansalix.pen_sdk.entity.response.RecordStartRsp;

/**
 * This is the transport-neutral device API; IBleAgent adds the BLE-specific operations on top of
 * it.
 */
public interface IAgent {
    /**
     * 设置appKey
     *
     * @param key appKey
     */
    void setAppKey(String key);

    /***
     * 开始扫描
     * @param activity 扫描上下文
     * @return true:扫描开始
     *         false: 蓝牙未开启(蓝牙是否开启,isEnableBt();)
     * */
    boolean scanBle(Activity activity);

    /**
     * 判断是否正在扫描
     */
    boolean isScanningBle();

    /**
     * 将用户添加到过滤集合
     */
    boolean addScanFilter(ScanFilter filter);

    /**
     * 移除过滤的扫描集合
     */
    boolean removeScanFilter(ScanFilter scanFilter);

    /**
     * 清空扫描过滤列表
     */
    void clearScanFilter();

    /**
     * 判断设备是否支持BLE
     *
     * @return true:支持ble
     * false:不支持ble
     */
    boolean isSupportedBLE();

    /**
     * 判断当前蓝牙是否是可用状态
     *
     * @return true:蓝牙开启
     * false:蓝牙未开启
     */
    boolean isEnableBt();

    /**
     * 设置开启蓝牙
     */
    boolean setEnableBt(boolean _enabled);

    /**
     * 判断是否已经连接BLE
     *
     * @return true：已经连接
     * false: 没有连接
     */
    boolean isBtConnected();

    /**
     * 发送连接获取相关信息
     */
    void connectionBLE(BleDevice bleDevice, String version, long timeout);

    /**
     * 主动断开蓝牙连接
     */
    void disconnectBle();

    /**
     * 获取存储空间占用信息
     * 已用空间,总存储空间(存储容量,单位GB)
     **/
    void getStorage(BleAgent.GetStorageCallBack callback);

    /**
     * 获取设备启动模式
     */
    void getDeviceState(BleAgent.GetDeviceStatusCallBack callback);

    /**
     * 获取设备状态以及用户信息
     *
     * @param callback 回调
     */
    void getDeviceStateAndMessage(BleAgent.GetDeviceStatusAndMessageCallBack callback);

    /**
     * 校准设备时间
     */
    void updateTime(long timestamp, int timeZone);

    /**
     * 发送设备校准时间
     */
    void updateTime(BleDevice device, long timestamp, int timeZone);

    /**
     * 开始消息录音
     *
     * @param requestCallback       请求回调
     * @param responseCallback      响应回调
     * @param iPcmLogUploadListener 录音数据回调
     */
    void startSyncRecord(AgentCallback.OnRequest requestCallback, AgentCallback.OnResponse<RecordStartRsp> responseCallback, ISyncVoiceData iPcmLogUploadListener);

    /**
     * 开始录音(用于给设备发送立即录音指令)
     *
     * @param requestCallback       请求回调
     * @param responseCallback      响应回调
     * @param iPcmLogUploadListener 录音数据回调
     */
    void startImmediateRecord(AgentCallback.OnRequest requestCallback, AgentCallback.OnResponse<RecordStartRsp> responseCallback, ISyncVoiceData iPcmLogUploadListener);

    /**
     * 开始录音
     *
     * @param callback 回调
     */
    void startRecord(BleAgent.StartRecordCallBack callback);

    /**
     * 关闭录音功能
     *
     * @param callback 回调
     */
    void stopRecord(BleAgent.StopRecordCallBack callback);

    /**
     * 设备解绑
     *
     * @param callBack 回调函数
     */
    void depair(BleAgent.UnbindDeviceCallBack callBack);

    /**
     * 同步录音文件
     *
     * @param fileName 文件名称
     */
    void syncFileStart(String fileName, long initialOffset, final BleAgent.SyncRecordFileCallBack callBack);

    /**
     * 同步录音文件
     *
     * @param fileId 文件ID
     */
    void syncFileStart(long fileId, long initialOffset, final BleAgent.SyncRecordFileCallBack callBack);

    /**
     * 停止同步录音文件
     */
    void syncFileStop(BleAgent.StopSyncRecordFileCallBack callBack);

    /**
     * 获取录音文件列表
     */
    void getRecordFiles(BleAgent.GetRecordFileCallBack callback);

    /**
     * 将本地未删除成功录音文件删除
     */
    void syncFileDel();

    /**
     * 停止同步文件
     */
    void stopSyncFiles();

    /**
     * 删除已同步的录音文件
     */
    void clearRecordFile();

    /**
     * 删除录音文件
     */
    void deleteFile(String fileName, BleAgent.DeleteFileCallBack callBack);

    /**
     * 删除录音文件
     */
    void deleteFile(long fileId, BleAgent.DeleteFileCallBack callBack);

    /**
     * 获取设备当前的wifi和账号信息
     */
    void getUserMessage(BleAgent.GetUserMessageCallBack callBack);

    /**
     * 重置设置
     */
    void resetSetting();

    /**
     * 获取设备的电量信息,是否在充电
     */
    void getBattery(BleAgent.GetBatteryCallBack getBatteryCallBack);

    /**
     * 是否为新获取电量状态
     */
    boolean isNewBatteryService();

    /**
     * 获取OTA信息
     */
    void getOtaMessage(BleAgent.GetOtaMessageCallBack getOtaMessageCallBack);

    /**
     * 开启固件升级
     */
    void appFotaPush(String otaPushUrl, OTAManager.OTAListener otaListener, IBluzDevice.OnDiscoveryListener onDiscoveryListener, IBluzDevice.OnConnectionListener onBluzConnectionListener);

    /**
     * 开启固件升级
     */
    void appFotaPush(String otaPushUrl, SJOTAUpdateCallBack sjotaUpdateCallBack);

    /**
     * 停止升级操作
     */
    void interruptFotaPush();

    /**
     * 获取登录Token
     */
    String getToken();

    /**
     * 获取当前连接的MAC地址
     */
    String getCurrentConnectedBleMac();

    /**
     * 获取蓝牙状态
     */
    BluetoothStatus getBleStatus();

    /**
     * 恢复出厂设置
     */
    void restoreFactorySettings();

    /**
     * 重置密码
     */
    void resetPassword();

    /**
     * 获取当前连接的BLE 设备信息
     *
     * @return BleDeviceMessage对象 或 null
     */
    @Nullable
    BleDeviceMessage getCurrentConnectedDevice();

    /**
     * 获取固件升级状态
     */
    Boolean isFotaPushing();

    /**
     * 判断USB状态
     */
    boolean isUsbState();

    /**
     * 判断设备是否在充电
     */
    boolean isCharging();

    /**
     * Sets the failure limit for sends; the parameter name does not describe its meaning.
     */
    void setSendFailMaxCount(int mMaxCountPath);

    int getSendFailMaxCount();

    /**
     * This returns nothing; the result is presumably read afterwards through getBatteryMessage or
     * getBatteryLevel.
     */
    void getBattStatus();

    BatteryMessage getBatteryMessage();

    int getBatteryLevel();

    /**
     * Returns whether the MTU request could be issued, not which MTU was finally negotiated.
     */
    boolean setMtu(int mtu);

    boolean updateRssi();

    /**
     * 获取时区
     */
    int getTimeZone();

    /**
     * Call this last; using the agent after destroy is not supported by this contract.
     */
    void destroy();

}
