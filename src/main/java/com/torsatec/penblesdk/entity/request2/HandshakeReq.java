/*
 * Handshake request, command type 1. It sends the token, right-padded with '0' to at least 32
 * characters, and the creation time in epoch seconds.
 */
package com.torsatec.penblesdk.entity.request2;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.utils.TntBleLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 握手
 */
public class HandshakeReq extends BaseReqPkgBean {
    private final String token;
    private final int stamp;

    public HandshakeReq(String token) {
        // Tokens shorter than 32 characters are padded, so a 30-character token gains "00". Longer
        // tokens are kept unchanged, and a null token throws here.
        if (token.length() < 32) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 32 - token.length(); i++) {
                sb.append('0');
            }
            token += sb.toString();
        }
        this.token = token;
        // Taken when the object is constructed, not when the packet is built. It is epoch seconds
        // narrowed to int.
        this.stamp = (int) (System.currentTimeMillis() / 1000);
    }

    @NonNull
    @Override
    public JSONObject getPkgJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("stamp", stamp);
        } catch (JSONException e) {
            TntBleLog.e(tag, e, "HandshakeReq.getPkgJson");
        }
        return json;
    }

    @Override
    public int getCmdType() {
        // The command type placed in the header.
        return 1;
    }
}
