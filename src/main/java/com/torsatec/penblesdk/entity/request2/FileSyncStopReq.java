/*
 * Request that stops real-time sync of the recording given by session and scene, command type 15.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停止实时同步文件
 */
public class FileSyncStopReq extends BaseReqPkgBean {
    private long session;
    private int scene;

    public FileSyncStopReq(long session, int scene) {
        this.session = session;
        this.scene = scene;
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        // Uses the same keys as the start-sync and delete requests, so the device can match the
        // same recording.
        JSONObject json = new JSONObject();
        try {
            json.put("session", session);
            json.put("scene", scene);
        } catch (JSONException e) {
            TntBleLog.e(tag, e, "FileSyncStopReq.getPkgJson");
        }
        return json;
    }

    @Override
    public int getCmdType() {
        // The command type placed in the header.
        return 15;
    }
}
