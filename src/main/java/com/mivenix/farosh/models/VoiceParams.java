/*
 * Pairs a sample rate with a channel count. The private constructor makes create the only way to
 * build one, and it does no range checks.
 */
package com.mivenix.farosh.models;

public class VoiceParams {
    public int sampleRate;
    public int channelCount;

    private VoiceParams(int sampleRate, int channelCount) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
    }

    public static VoiceParams create(int sampleRate, int channelCount) {
        return new VoiceParams(sampleRate, channelCount);
    }
}
