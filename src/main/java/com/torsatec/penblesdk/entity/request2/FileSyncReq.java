/*
 * Request that starts real-time sync of one recording, command type 12. Its JSON body carries the
 * session, scene, and a start and end range.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时同步文件
 */
public class FileSyncReq extends BaseReqPkgBean {
    private long session;
    private int scene;
    private int start;
    private int end;

    /**
     * The values are stored as given, with no check that start is not greater than end.
     */
    public FileSyncReq(long session, int scene, int start, int end) {
        this.session = session;
        this.scene = scene;
        this.start = start;
        this.end = end;
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        // If put fails, a partially filled JSON object is returned after logging.
        JSONObject json = new JSONObject();
        try {
            json.put("session", session);
            json.put("scene", scene);
            json.put("start", start);
            json.put("end", end);
        } catch (JSONException e) {
            TntBleLog.e(tag, e, "FileSyncReq.getPkgJson");
        }
        return json;
    }

    @Override
    public int getCmdType() {
        // Written as the 16-bit command field of the header.
        return 12;
    }
}
