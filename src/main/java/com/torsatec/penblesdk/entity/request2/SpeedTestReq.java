/*
 * Request that starts or stops a throughput test of the link, command type 100, with the packet
 * size to use.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试笔和设备之间链路的吞吐率
 */
public class SpeedTestReq extends BaseReqPkgBean {
    private int operate;
    private int packSize;

    public SpeedTestReq(boolean enable, int packSize) {
        // Enable becomes operate 1 and disable becomes operate 0. packSize is passed through
        // unchecked.
        this.operate = enable ? 1 : 0;
        this.packSize = packSize;
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("operate", operate);
            // The JSON key uses an underscore ("pack_size"), unlike the field name.
            json.put("pack_size", packSize);
        } catch (JSONException e) {
            TntBleLog.e(tag, e, "SpeedTestReq.getPkgJson");
        }
        return json;
    }

    @Override
    public int getCmdType() {
        // The command type placed in the header.
        return 100;
    }
}
