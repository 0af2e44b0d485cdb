// Stand-in for the unserved speech SDK: start parameters of AIWakeupEngine.
package com.quavador.export.intent;

import java.util.Arrays;

public class AIWakeupIntent {
    private boolean useCustomFeed;
    private boolean useOneShot;
    private boolean inputContinuousAudio = true;
    private String[] pinyin;
    private boolean vadEnable;
    private float[] threshold;
    private String[] dcheck;
    private String dumpWakeupAudioPath;
    private int dumpWakeupTime;

    public boolean isUseCustomFeed() {
        return useCustomFeed;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public boolean isUseOneShot() {
        return useOneShot;
    }

    public void setUseOneShot(boolean useOneShot) {
        this.useOneShot = useOneShot;
    }

    public boolean isInputContinuousAudio() {
        return inputContinuousAudio;
    }

    public void setInputContinuousAudio(boolean inputContinuousAudio) {
        this.inputContinuousAudio = inputContinuousAudio;
    }

    /** Wakeup words in pinyin, e.g. {"ni hao xiao le"}. */
    public String[] getPinyin() {
        return pinyin;
    }

    public void setWakeupWord(String[] pinyin, float[] threshold) {
        this.pinyin = pinyin;
        this.threshold = threshold;
    }

    public boolean isVadEnable() {
        return vadEnable;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }

    public float[] getThreshold() {
        return threshold;
    }

    public String[] getDcheck() {
        return dcheck;
    }

    public void setDcheck(String[] dcheck) {
        this.dcheck = dcheck;
    }

    public String getDumpWakeupAudioPath() {
        return dumpWakeupAudioPath;
    }

    public int getDumpWakeupTime() {
        return dumpWakeupTime;
    }

    public void setDumpWakeupAudio(String path, int timeMs) {
        this.dumpWakeupAudioPath = path;
        this.dumpWakeupTime = timeMs;
    }

    @Override
    public String toString() {
        return "AIWakeupIntent{useCustomFeed=" + useCustomFeed + ", useOneShot=" + useOneShot
                + ", pinyin=" + Arrays.toString(pinyin) + ", threshold=" + Arrays.toString(threshold) + "}";
    }
}
