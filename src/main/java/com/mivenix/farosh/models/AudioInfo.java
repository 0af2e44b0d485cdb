/*
 * Holds an audio resource's byte length as a long and its duration as a float, with plain getters
 * and setters and no checks on either value.
 */
package com.mivenix.farosh.models;

public class AudioInfo {
    private long contentLength;
    private float duration;

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }
}
