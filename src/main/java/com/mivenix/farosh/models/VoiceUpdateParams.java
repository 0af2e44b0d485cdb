/*
 * Nests an Audio description inside a Request, which is the only field of VoiceUpdateParams,
 * giving a three-level object shape.
 */
package com.mivenix.farosh.models;

public class VoiceUpdateParams {
    public static class Audio {
        public String audioType;
        public int sampleBytes;
        public int channel;
        public int sampleRate;

        /**
         * The parameter order (type, sampleRate, channel, sampleBytes) differs from the field
         * order, so callers must follow the constructor, not the field list.
         */
        public Audio(String audioType, int sampleRate, int channel, int sampleBytes) {
            this.audioType = audioType;
            this.sampleBytes = sampleBytes;
            this.channel = channel;
            this.sampleRate = sampleRate;
        }
    }

    public static class Request {
        public Audio audio;
    }

    public Request request;
}
