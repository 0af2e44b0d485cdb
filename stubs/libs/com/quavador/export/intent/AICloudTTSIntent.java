// Stand-in for the unserved speech SDK: parameters of one AICloudTTSEngine.speak call.
package com.quavador.export.intent;

public class AICloudTTSIntent {
    private String audioType = "mp3";
    private int streamType = 3;
    private boolean realBack = true;
    private String mp3Quality = "low";
    private String saveAudioPath;
    private String speaker;
    private String volume = "50";
    private String speed = "1.0";

    public String getAudioType() {
        return audioType;
    }

    /** "mp3" or "wav". */
    public void setAudioType(String audioType) {
        this.audioType = audioType;
    }

    public int getStreamType() {
        return streamType;
    }

    public void setStreamType(int streamType) {
        this.streamType = streamType;
    }

    public boolean isRealBack() {
        return realBack;
    }

    public void setRealBack(boolean realBack) {
        this.realBack = realBack;
    }

    public String getMp3Quality() {
        return mp3Quality;
    }

    public void setMp3Quality(String mp3Quality) {
        this.mp3Quality = mp3Quality;
    }

    public String getSaveAudioPath() {
        return saveAudioPath;
    }

    public void setSaveAudioPath(String saveAudioPath) {
        this.saveAudioPath = saveAudioPath;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public String getVolume() {
        return volume;
    }

    /** "0".."100". */
    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getSpeed() {
        return speed;
    }

    /** Speaking rate, "1.0" = normal; "2.0" speaks twice as fast. */
    public void setSpeed(String speed) {
        this.speed = speed;
    }
}
