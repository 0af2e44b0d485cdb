// Stand-in for the unserved speech SDK: start parameters of AILocalSignalAndWakeupEngine.
package com.quavador.export.intent;

public class AILocalSignalAndWakeupIntent {
    private String saveAudioFilePath;
    private boolean useCustomFeed;
    private String dumpWakeupAudioPath;
    private int dumpWakeupTime;

    public String getSaveAudioFilePath() {
        return saveAudioFilePath;
    }

    public void setSaveAudioFilePath(String saveAudioFilePath) {
        this.saveAudioFilePath = saveAudioFilePath;
    }

    public boolean isUseCustomFeed() {
        return useCustomFeed;
    }

    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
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
        return "AILocalSignalAndWakeupIntent{saveAudioFilePath='" + saveAudioFilePath
                + "', useCustomFeed=" + useCustomFeed + "}";
    }
}
