/*
 * Handles the reply to bind and unbind commands, taking the outcome from the command flag the task
 * was built with rather than from the payload. A bind reply reports success. Either unbind flag
 * clears the agent's current device, drops every BLE connection and then tells the callback.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.BleManager;
import com.lansalix.pen_sdk.ble.data.BleDevice;
import com.lansalix.pen_sdk.ble.data.BleDeviceMessage;
import com.lansalix.pen_sdk.enums.CommandCode;

public class BindUserResponseTask extends BaseResponseTask {

    private BleDevice bleDevice ;
    private int cmdFlag ;

    public BindUserResponseTask(BleDevice bleDevice,int cmdFlag,BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data) {
        super(deviceNotifyCallBack,data);
        this.bleDevice = bleDevice;
        this.cmdFlag = cmdFlag;
    }

    @Override
    public void doTask() {
        super.doTask();
        // Any other flag does nothing beyond the base reset.
        if(cmdFlag==CommandCode.BIND_DEVICE_FLAG.getValue()) {
            Log.i(BleAgent.TAG, "onCharacteristicChanged::BIND_DEVICE_FLAG=");
            deviceNotifyCallBack.bindSuccess(new BleDeviceMessage(bleDevice, true));
        }else if (cmdFlag==CommandCode.UNBIND_DEVICE_FLAG.getValue() || cmdFlag==CommandCode.UNBIND_DEVICE_BY_USER_FLAG.getValue())  {
            Log.i(BleAgent.TAG, "onCharacteristicChanged::UNBIND_DEVICE_FLAG=");
            ((BleAgent) SpsAgent.getBleAgent()).setCurrentDevice(null);
            // 断开连接
            BleManager.getInstance().disconnectAllDevice();
            // The callback comes last, so it runs after the current device is cleared and
            // disconnectAllDevice has been called.
            deviceNotifyCallBack.unbindDeviceRep();
        }
    }
}
