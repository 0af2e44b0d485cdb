/*
 * Higher-level callbacks keyed on BleDeviceMessage and BleDeviceState, covering bind and unbind,
 * scanning, connect, reconnect and disconnect, recording start and stop, the upgrade-page decision
 * and error responses. SpsAgent.addBleCallBackListener hands an implementation to the IBleAgent.
 * Unlike BleAgentListener, no parameter here carries @NonNull.
 */
package com.lansalix;

import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.ble.data.BleDeviceState;
import com.lansalix.pen_sdk.entity.response.ErrorMessageRsp;
import com.lansalix.pen_sdk.entity.response.RecordStopRsp;

public interface BleCallBackListener {
    //恢复出厂设置
    void unBindSuccess();
    //开始扫描
    void onScanning(BleDeviceMessage device);
    //开始录音
    void deviceOpRecordStart();
    //停止录音
    void deviceOpRecordStop(RecordStopRsp recordStopRsp);
    //蓝牙状态变化
    void btStatusChanged(BleDeviceState bluetoothStatus);
    //连接断开
    void disConnected(BleDeviceMessage device);
    //绑定成功
    void bindSuccess(BleDeviceMessage device);
    //重新连接成功
    void connectBleSuccess(BleDeviceMessage device);
    //是否进入升级页面
    void checkIsOta(boolean check,BleDeviceMessage device);
    //app推送设备失败
    void errorMessageRsp(ErrorMessageRsp errorMessageRsp);
}
