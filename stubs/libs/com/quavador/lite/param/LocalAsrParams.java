// Stand-in for the unserved speech SDK: start parameters of the local ASR kernel.
package com.quavador.lite.param;

import com.quavador.base.IFespxEngine;
import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class LocalAsrParams extends SpeechParams {
    private long wakeupTime;
    private int oneShotIntervalTime = 600;
    private boolean useOneShotFunction;
    private boolean useConf = true;
    private boolean useXbnfRec;
    private boolean usePinyin;
    private String saveAudioPath;
    private int noSpeechTimeout = 5000;
    private int maxSpeechTimeS = 60;
    private IFespxEngine fespxEngine;

    public void setWakeupTime(long wakeupTime) {
        this.wakeupTime = wakeupTime;
    }

    public long getWakeupTime() {
        return wakeupTime;
    }

    public void setOneShotIntervalTime(int oneShotIntervalTime) {
        this.oneShotIntervalTime = oneShotIntervalTime;
    }

    public int getOneShotIntervalTime() {
        return oneShotIntervalTime;
    }

    public void setUseOneShotFunction(boolean useOneShotFunction) {
        this.useOneShotFunction = useOneShotFunction;
    }

    public boolean isUseOneShotFunction() {
        return useOneShotFunction;
    }

    public void setUseConf(boolean useConf) {
        this.useConf = useConf;
    }

    public boolean isUseConf() {
        return useConf;
    }

    public void setUseXbnfRec(boolean useXbnfRec) {
        this.useXbnfRec = useXbnfRec;
    }

    public boolean isUseXbnfRec() {
        return useXbnfRec;
    }

    public void setUsePinyin(boolean usePinyin) {
        this.usePinyin = usePinyin;
    }

    public boolean isUsePinyin() {
        return usePinyin;
    }

    public void setSaveAudioPath(String saveAudioPath) {
        this.saveAudioPath = saveAudioPath;
    }

    public String getSaveAudioPath() {
        return saveAudioPath;
    }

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

    public void setFespxEngine(IFespxEngine fespxEngine) {
        this.fespxEngine = fespxEngine;
    }

    public IFespxEngine getFespxEngine() {
        return fespxEngine;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = super.toJSON();
        JSONUtil.putQuietly(json, "useConf", useConf);
        JSONUtil.putQuietly(json, "useXbnfRec", useXbnfRec);
        JSONUtil.putQuietly(json, "usePinyin", usePinyin);
        JSONUtil.putQuietly(json, "useOneShot", useOneShotFunction);
        JSONUtil.putQuietly(json, "oneShotIntervalTime", oneShotIntervalTime);
        return json;
    }
}
