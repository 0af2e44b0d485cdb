// Stand-in for the unserved speech SDK: start parameters of the VAD kernel.
package com.quavador.lite.param;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class VadParams extends SpeechParams {
    private int noSpeechTimeout = 5000;
    private int maxSpeechTimeS = 60;
    private int pauseTime = 300;

    public void setNoSpeechTimeout(int noSpeechTimeout) {
        this.noSpeechTimeout = noSpeechTimeout;
    }

    public int getNoSpeechTimeout() {
        return noSpeechTimeout;
    }

    public void setMaxSpeechTimeS(int maxSpeechTimeS) {
        this.maxSpeechTimeS = maxSpeechTimeS;
    }

    public int getMaxSpeechTimeS() {
        return maxSpeechTimeS;
    }

    public void setPauseTime(int pauseTime) {
        this.pauseTime = pauseTime;
    }

    public int getPauseTime() {
        return pauseTime;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        JSONUtil.putQuietly(json, "pauseTime", pauseTime);
        JSONUtil.putQuietly(json, "maxSpeechTimeS", maxSpeechTimeS);
        JSONUtil.putQuietly(json, "noSpeechTimeout", noSpeechTimeout);
        return json;
    }
}
