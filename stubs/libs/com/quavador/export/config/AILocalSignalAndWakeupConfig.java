// Stand-in for the unserved speech SDK: config of AILocalSignalAndWakeupEngine.
package com.quavador.export.config;

import java.util.Arrays;

public class AILocalSignalAndWakeupConfig {
    private int rollBackTime;
    private float[] threshold;
    private float[] lowThreshold;
    private String[] wakeupWord;
    private int[] majors;
    private String[] dcheck;
    private String wakeupResource;
    private String beamformingResource;
    private String aecResource;
    private int micType = -1;

    public int getRollBackTime() {
        return rollBackTime;
    }

    public void setRollBackTime(int rollBackTime) {
        this.rollBackTime = rollBackTime;
    }

    public float[] getThreshold() {
        return threshold;
    }

    public void setThreshold(float[] threshold) {
        this.threshold = threshold;
    }

    public float[] getLowThreshold() {
        return lowThreshold;
    }

    public void setLowThreshold(float[] lowThreshold) {
        this.lowThreshold = lowThreshold;
    }

    public String[] getWakeupWord() {
        return wakeupWord;
    }

    public void setWakeupWord(String[] wakeupWord) {
        this.wakeupWord = wakeupWord;
    }

    public int[] getMajors() {
        return majors;
    }

    public void setMajors(int[] majors) {
        this.majors = majors;
    }

    public String[] getDcheck() {
        return dcheck;
    }

    public void setDcheck(String[] dcheck) {
        this.dcheck = dcheck;
    }

    public String getWakeupResource() {
        return wakeupResource;
    }

    public void setWakeupResource(String wakeupResource) {
        this.wakeupResource = wakeupResource;
    }

    public String getBeamformingResource() {
        return beamformingResource;
    }

    public void setBeamformingResource(String beamformingResource) {
        this.beamformingResource = beamformingResource;
    }

    public String getAecResource() {
        return aecResource;
    }

    public void setAecResource(String aecResource) {
        this.aecResource = aecResource;
    }

    /** Mic array type (1/7, 2/8, 3/6/9, 5, ...); negative = the global recorder type decides. */
    public int getMicType() {
        return micType;
    }

    public void setMicType(int micType) {
        this.micType = micType;
    }

    @Override
    public String toString() {
        return "AILocalSignalAndWakeupConfig{wakeupWord=" + Arrays.toString(wakeupWord)
                + ", threshold=" + Arrays.toString(threshold) + ", wakeupResource='" + wakeupResource
                + "', beamformingResource='" + beamformingResource + "', aecResource='" + aecResource
                + "', micType=" + micType + "}";
    }
}
