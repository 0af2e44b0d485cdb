/*
 * Request that deletes the recording identified by session and scene, sent as command type 14 with
 * a JSON body.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 删除指定ID的录音文件
 */
public class FileDeleteReq extends BaseReqPkgBean {
    private long session;
    private int scene;

    public FileDeleteReq(long session, int scene) {
        this.session = session;
        this.scene = scene;
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        // Keys "session" and "scene"; a JSONException is logged, and whatever was added before it
        // is still returned.
        JSONObject json = new JSONObject();
        try {
            json.put("session", session);
            json.put("scene", scene);
        } catch (JSONException e) {
            TntBleLog.e(tag, e, "FileDeleteReq.getPkgJson");
        }
        return json;
    }

    @Override
    public int getCmdType() {
        // The command type written into the packet header.
        return 14;
    }
}
