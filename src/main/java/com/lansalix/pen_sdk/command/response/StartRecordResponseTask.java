/*
 * Extracts the recording id from a start-record reply and reports it only when the agent shows
 * that the app started the recording.
 */
package com.lansalix.pen_sdk.command.response;

import android.util.Log;

import com.lansalix.BleAgent;
import com.lansalix.SpsAgent;
import com.lansalix.pen_sdk.ble.utils.HexUtil;

public class StartRecordResponseTask extends BaseResponseTask {

    public StartRecordResponseTask(byte[] data, BleAgent.DeviceNotifyAndMessageCallBack deviceNotifyCallBack) {
        super(deviceNotifyCallBack,data);
        this.data = data;
    }

    @Override
    public void doTask() {
        super.doTask();
        // Bytes 10 to 13 are reversed so the highest index comes first, then parsed as one hex
        // number; 78 56 34 12 gives 0x12345678, which is 305419896.
        byte[] idBytes = new byte[]{data[13],data[12],data[11],data[10]};
        long id =Long.parseLong(HexUtil.formatHexString(idBytes),16);
        Log.i(BleAgent.TAG, "START_RECORD_FLAG------------id="+id);
        // After reporting, the flag is cleared, so later start replies are only logged.
        if(((BleAgent)SpsAgent.getBleAgent()).isStartRecordByApp()) {
            deviceNotifyCallBack.startRecordStatusRep(true,id);
            ((BleAgent)SpsAgent.getBleAgent()).setStartRecordByApp(false) ;
        }
    }
}
