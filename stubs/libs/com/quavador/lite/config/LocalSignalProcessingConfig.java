// Stand-in for the unserved speech SDK: config of the signal-processing (mic array + wakeup) kernel.
// Paths set to "OFF" switch that stage off.
package com.quavador.lite.config;

public class LocalSignalProcessingConfig extends AIEngineConfig {
    private int rollBack;
    private float[] threshs;
    private float[] threshs2;
    private String[] wakupWords;
    private int[] majors;
    private String[] dchecks;
    private String wakupBinPath;
    private String beamformingBinPath;
    private String aecBinPath;
    private int micType = -1;

    public void setRollBack(int rollBack) {
        this.rollBack = rollBack;
    }

    public int getRollBack() {
        return rollBack;
    }

    public void setThreshs(float[] threshs) {
        this.threshs = threshs;
    }

    public float[] getThreshs() {
        return threshs;
    }

    public void setThreshs2(float[] threshs2) {
        this.threshs2 = threshs2;
    }

    public float[] getThreshs2() {
        return threshs2;
    }

    public void setWakupWords(String[] wakupWords) {
        this.wakupWords = wakupWords;
    }

    public String[] getWakupWords() {
        return wakupWords;
    }

    public void setMajors(int[] majors) {
        this.majors = majors;
    }

    public int[] getMajors() {
        return majors;
    }

    public void setDchecks(String[] dchecks) {
        this.dchecks = dchecks;
    }

    public String[] getDchecks() {
        return dchecks;
    }

    public void setWakupBinPath(String wakupBinPath) {
        this.wakupBinPath = wakupBinPath;
    }

    public String getWakupBinPath() {
        return wakupBinPath;
    }

    public void setBeamformingBinPath(String beamformingBinPath) {
        this.beamformingBinPath = beamformingBinPath;
    }

    public String getBeamformingBinPath() {
        return beamformingBinPath;
    }

    public void setAecBinPath(String aecBinPath) {
        this.aecBinPath = aecBinPath;
    }

    public String getAecBinPath() {
        return aecBinPath;
    }

    public void setMicType(int micType) {
        this.micType = micType;
    }

    public int getMicType() {
        return micType;
    }
}
