package com.lansalix.pen_sdk.core;

import android.app.Activity;
import android.bluetooth.BluetoothGatt;
import android.content.Context;

import com.lansalix.BleAgent;
import com.lansalix.BleCallBackListener;
import com.lansalix.pen_sdk.entity.response.DeviceStatsAndMessageRsp;

/**
 * The BLE-specific agent adds scanning control, permissions, location, GATT access and OTA mode on
 * top of IAgent.
 */
public interface IBleAgent extends IAgent {

    /**
     * 添加BLE回调事件
     *
     * @param l 回调监听
     */
    void addBleCallBackListener(BleCallBackListener l);

    /**
     * 停止搜索
     */
    void stopScan();

    /**
     * 检查蓝牙权限，如果有蓝牙权限则回调回去
     * 如果没有蓝牙权限则会弹出蓝牙权限请求弹框，再次点击后才会回调
     *
     * @param activity Activity
     * @param callback BleBluetoothCallBack
     */
    void checkBluetoothPermission(Activity activity, BleBluetoothCallBack callback);

    /**
     * 判断是否开启手机定位服务
     *
     * @param context 上下文
     * @return true-已打开|false-关闭状态
     */
    boolean isLocationEnable(Context context);

    /**
     * 开启手机的定位服务
     *
     * @param activity Activity
     */
    void openLocation(Activity activity);

    /**
     * 获取Gatt
     */
    BluetoothGatt getGatt();

    /**
     * 设置用户ID
     */
    void setUserId(long userId);

    /**
     * 设置渠道
     */
    void setChannel(int channel);

    /**
     * 判断是否处于OTA流程
     */
    boolean isOtaProcess();

    /**
     * 结束OTA
     */
    void finishOta();

    /**
     * 设置Ota模式
     */
    void setOtaMode(BleAgent.SetOtaModeCallBack callback, int mode);

    /**
     * ota状态
     */
    boolean isInOta();

    /**
     * 获取设备状态及信息
     */
    DeviceStatsAndMessageRsp getDeviceStatsAndMessageRsp();


    /**
     * There is a success method only, so a denied permission produces no callback at all.
     */
    interface BleBluetoothCallBack {
        void checkPermissionSuccess();
    }

}
