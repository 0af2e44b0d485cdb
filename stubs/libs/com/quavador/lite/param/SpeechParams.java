// Stand-in for the unserved speech SDK: base of the per-start parameters.
package com.quavador.lite.param;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class SpeechParams implements Cloneable {
    private boolean useCustomFeed = false;
    private String dumpAudioPath;
    private int dumpTime;

    /** true: audio comes from feedData; false: the SDK would read its own recorder. */
    public void setUseCustomFeed(boolean useCustomFeed) {
        this.useCustomFeed = useCustomFeed;
    }

    public boolean isUseCustomFeed() {
        return useCustomFeed;
    }

    public void setDumpAudioPath(String dumpAudioPath) {
        this.dumpAudioPath = dumpAudioPath;
    }

    public String getDumpAudioPath() {
        return dumpAudioPath;
    }

    public void setDumpTime(int dumpTime) {
        this.dumpTime = dumpTime;
    }

    public int getDumpTime() {
        return dumpTime;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        if (dumpAudioPath != null) {
            JSONUtil.putQuietly(json, "dumpAudioPath", dumpAudioPath);
            JSONUtil.putQuietly(json, "dumpTime", dumpTime);
        }
        return json;
    }

    @Override
    public SpeechParams clone() throws CloneNotSupportedException {
        return (SpeechParams) super.clone();
    }
}
