// Stand-in for the unserved speech SDK: start parameters of the wakeup kernel.
package com.quavador.lite.param;

import com.quavador.common.JSONUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WakeupParams extends SpeechParams {
    private boolean useOneShotFunction;
    private boolean continuousAudio = true;
    private String[] words;
    private int vad;
    private String[] threshold;
    private String[] dchecks;

    public void setUseOneShotFunction(boolean useOneShotFunction) {
        this.useOneShotFunction = useOneShotFunction;
    }

    public boolean isUseOneShotFunction() {
        return useOneShotFunction;
    }

    public void setContinuousAudio(boolean continuousAudio) {
        this.continuousAudio = continuousAudio;
    }

    public boolean isContinuousAudio() {
        return continuousAudio;
    }

    public void setWords(String[] words) {
        this.words = words;
    }

    public String[] getWords() {
        return words;
    }

    public void setVad(int vad) {
        this.vad = vad;
    }

    public int getVad() {
        return vad;
    }

    public void setThreshold(String[] threshold) {
        this.threshold = threshold;
    }

    public String[] getThreshold() {
        return threshold;
    }

    public void setDchecks(String[] dchecks) {
        this.dchecks = dchecks;
    }

    public String[] getDchecks() {
        return dchecks;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        if (words != null) JSONUtil.putQuietly(json, "words", new JSONArray(java.util.Arrays.asList(words)));
        if (threshold != null) JSONUtil.putQuietly(json, "thresh", new JSONArray(java.util.Arrays.asList(threshold)));
        JSONUtil.putQuietly(json, "vad", vad);
        return json;
    }
}
