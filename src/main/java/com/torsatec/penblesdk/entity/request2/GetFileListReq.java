/*
 * Request for the recording file list for a given uid, command type 11. start sets where the
 * listing begins, and single is sent as 1 or 0.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取指定ID的录音文件列表
 */
public class GetFileListReq extends BaseReqPkgBean {
    private long uid;
    private long start;
    private int single;

    public GetFileListReq(long uid, long start, boolean single) {
        this.uid = uid;
        this.start = start;
        // The boolean is stored as 1 or 0 because the JSON field is numeric.
        this.single = single ? 1 : 0;
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        JSONObject json = new JSONObject();
        try {
            // Any JSONException is logged, and the object is returned with the keys added so far.
            json.put("uid", uid);
            json.put("start", start);
            json.put("single", single);
        } catch (JSONException e) {
            TntBleLog.e(tag, e, "GetFileListReq.getPkgJson");
        }
        return json;
    }

    @Override
    public int getCmdType() {
        // The command type placed in the header.
        return 11;
    }
}
