/*
 * Reacts to a BLE agent status event for the given activity, and does nothing unless that activity
 * is a BaseActivity. A connected status starts background auto-sync using the activity's database.
 * A disconnected status, or a device state that reports USB mode, shows a short toast and finishes
 * the activity.
 */
package com.mivenix.farosh.libs.managers;

import android.app.Activity;
import android.widget.Toast;

import com.mivenix.farosh.libs.BaseActivity;
import com.mivenix.farosh.libs.rx.rxbus.BleAgentStatusEvent;
import com.torsatec.penblesdk.entity.BluetoothStatus;
import com.torsatec.penblesdk.entity.bean.blepkg.response.GetStateRsp;

/**
 * App的统一错误处理
 */

public class FaroshErrorManager {
    public static void handleError(Activity activity, BleAgentStatusEvent bleAgentStatusEvent) {
        // This guard is required because the connected branch casts to BaseActivity to reach
        // environment().
        if (! (activity instanceof BaseActivity)) return ;
        BluetoothStatus bluetoothStatus = bleAgentStatusEvent.getBluetoothStatus();
        if (bluetoothStatus != null) {
            int status = bluetoothStatus.getStatus();
            if (status == BluetoothStatus.CONNECTED.getStatus()) {
                VoiceFileOperateManager.startAutoSync(((BaseActivity)activity).environment().faroshDatabase(), activity);
            } else if (status == BluetoothStatus.DISCONNECTED.getStatus()) {
                //连接断开
                Toast.makeText(activity.getApplicationContext(), "蓝牙连接断开" , Toast.LENGTH_SHORT).show();
                activity.finish();
            } else if (status == BluetoothStatus.ON.getStatus()) {
                //蓝牙已打开
            } else if (status == BluetoothStatus.CONNECTING.getStatus()) {
                 //连接中
            }
        }

        // This is checked independently of the Bluetooth status above, so a single event can
        // trigger both reactions.
        GetStateRsp getStateRsp = bleAgentStatusEvent.getGetStateRsp();
        if (getStateRsp != null && getStateRsp.isUsbState()) {
            //u盘模式
            Toast.makeText(activity.getApplicationContext(), "设备进入U盘模式" , Toast.LENGTH_SHORT).show();
            activity.finish();
        }


    }
}
