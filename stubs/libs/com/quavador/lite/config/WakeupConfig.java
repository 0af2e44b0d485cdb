// Stand-in for the unserved speech SDK: config of the wakeup kernel.
package com.quavador.lite.config;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class WakeupConfig extends AIEngineConfig {
    private String resBinPath;

    public void setResBinPath(String resBinPath) {
        this.resBinPath = resBinPath;
    }

    public String getResBinPath() {
        return resBinPath;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONUtil.putQuietly(json, "resBinPath", resBinPath);
        return json;
    }
}
