/*
 * Parses the device's record list, carried as a JSON string, into a RecordFileRsp and passes only
 * its data part to the callback.
 */
package com.lansalix.pen_sdk.command.response;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lansalix.BleAgent;
import com.lansalix.pen_sdk.entity.response.RecordFileRsp;

public class GetRecordListResponseTask extends BaseResponseTask {
    private String message;
    private Gson gson = new Gson();

    public GetRecordListResponseTask(byte[] data, BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack, String message) {
        super(deviceNotifyCallBack, data);
        this.message = message;
    }

    @Override
    public void doTask() {
        super.doTask();
        try {
            RecordFileRsp recordFileRsp = gson.fromJson(message, new TypeToken<RecordFileRsp>() {
            }.getType());
            // The callback is skipped when it is null, and any exception from parsing or from the
            // callback is dropped silently.
            if (deviceNotifyCallBack != null)
                deviceNotifyCallBack.getRecordFileRep(recordFileRsp.getData());
        } catch (Exception e) {

        }
    }
}
