/*
 * Carries an object id, voice format, file size and duration, all set together by the one
 * constructor and kept as public fields.
 */
package com.mivenix.farosh.models;

public class OnlineFinishParams {
    public String objectId;
    public String voiceFormat;
    public long fileSize;
    public long duration;

    public OnlineFinishParams(String objectId, String voiceFormat, long fileSize, long duration) {
        this.objectId = objectId;
        this.voiceFormat = voiceFormat;
        this.fileSize = fileSize;
        this.duration = duration;
    }
}
