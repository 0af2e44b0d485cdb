/*
 * Parses a JSON status message, received as a string, into a DeviceStatsAndMessageRsp with Gson
 * and hands it to the callback.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.entity.response.DeviceStatsAndMessageRsp;

public class DeviceStatusAndMessageResponseTask extends BaseResponseTask {
    private String message ;
    private Gson gson = new Gson();

    public DeviceStatusAndMessageResponseTask(BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, byte[] data,String message) {
        super(deviceNotifyCallBack,data);
        this.message = message;
    }

    @Override
    public void doTask() {
        super.doTask();
        try {
            // Any failure is swallowed and the callback is not called; this covers bad JSON, a
            // null message (fromJson then returns null, and the log line throws) and a null data
            // field.
            DeviceStatsAndMessageRsp deviceStatsAndMessageRsp = gson.fromJson(message,new TypeToken<DeviceStatsAndMessageRsp>(){}.getType());
            Log.i(BleAgent.TAG, "onCharacteristicChanged::checkIsLastFrame:deviceStatsAndMessageRsp="+deviceStatsAndMessageRsp.data.getAvailable_storage()+"--message="+message);
            deviceNotifyCallBack.getDeviceStatusAndMessageRep(deviceStatsAndMessageRsp);
        }catch (Exception e) {

        }
    }
}
