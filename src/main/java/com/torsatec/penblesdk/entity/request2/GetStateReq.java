/*
 * Request for the pen's work state, command type 3, with an empty JSON body.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import org.json.JSONObject;

/**
 * 获取笔的工作状态
 */
public class GetStateReq extends BaseReqPkgBean {
    public GetStateReq() {
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        // The body serialises to "{}", which is 2 bytes, so the whole packet is 10 bytes.
        return new JSONObject();
    }

    @Override
    public int getCmdType() {
        return 3;
    }
}
