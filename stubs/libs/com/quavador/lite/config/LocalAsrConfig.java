// Stand-in for the unserved speech SDK: config of the local ASR kernel.
package com.quavador.lite.config;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class LocalAsrConfig extends AIEngineConfig {
    private boolean vadEnable = true;
    private String resBinPath;
    private String netBinPath;

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    public boolean isVadEnable() {
        return vadEnable;
    }

    public void setResBinPath(String resBinPath) {
        this.resBinPath = resBinPath;
    }

    public String getResBinPath() {
        return resBinPath;
    }

    public void setNetBinPath(String netBinPath) {
        this.netBinPath = netBinPath;
    }

    public String getNetBinPath() {
        return netBinPath;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONUtil.putQuietly(json, "resBinPath", resBinPath);
        JSONUtil.putQuietly(json, "netBinPath", netBinPath);
        return json;
    }
}
