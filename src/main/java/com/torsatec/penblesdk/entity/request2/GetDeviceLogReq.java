/*
 * Request that turns debug log output on the device on or off, command type 101. Its JSON body
 * holds a single "operate" field.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备的调试日志信息
 */
public class GetDeviceLogReq extends BaseReqPkgBean {
    private int operate;

    public GetDeviceLogReq(boolean enable) {
        // The boolean is sent as an integer: 1 for enable, 0 for disable.
        this.operate = enable ? 1 : 0;
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("operate", operate);
        } catch (JSONException e) {
            TntBleLog.e(tag, e, "GetDeviceLogReq.getPkgJson");
        }
        return json;
    }

    @Override
    public int getCmdType() {
        // The command type placed in the header.
        return 101;
    }
}
