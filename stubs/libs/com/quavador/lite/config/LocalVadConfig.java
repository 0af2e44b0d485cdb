// Stand-in for the unserved speech SDK: config of the local VAD kernel.
package com.quavador.lite.config;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class LocalVadConfig extends AIEngineConfig {
    private boolean vadEnable = true;
    private String resBinPath;
    private int pauseTime = 300;
    private boolean useCustomFeed;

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

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public boolean isUseCustomFeed() {
        return useCustomFeed;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        JSONUtil.putQuietly(json, "resBinPath", resBinPath);
        JSONUtil.putQuietly(json, "pauseTime", pauseTime);
        return json;
    }
}
