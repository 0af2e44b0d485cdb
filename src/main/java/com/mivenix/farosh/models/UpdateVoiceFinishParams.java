/*
 * Groups a device id, a list of Audios entries (object id, audio type, file length, duration) and
 * an offlineType.
 */
package com.mivenix.farosh.models;

import java.util.List;

public class UpdateVoiceFinishParams {
    public static class Audios {
        public String objectId;
        public String audioType;
        public long fileLength;
        public long duration;

        public Audios(String objectId, String audioType, long fileLength, long duration) {
            this.objectId = objectId;
            this.audioType = audioType;
            this.fileLength = fileLength;
            this.duration = duration;
        }
    }

    public String deviceId;
    public List<Audios> audios;
    /**
     * Boxed Integer, so it can stay null, unlike the primitive fields of Audios.
     */
    public Integer offlineType;
}
