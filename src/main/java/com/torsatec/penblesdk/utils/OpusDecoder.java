/*
 * Wraps a native Opus decoder handle from OpusUtils at a fixed 16 kHz. create allocates the
 * handle, decode turns one packet into PCM, and release frees it, after which decode must not be
 * called.
 */
package com.torsatec.penblesdk.utils;

import android.util.Log;

import java.util.Arrays;

import androidx.annotation.NonNull;

/**
 * Description: opus解码 <br>
 */
public class OpusDecoder {

    private long decoderHandle;
    private OpusUtils opus;
    private final int channel;

    private OpusDecoder(int sampleRate, int channel) {
        opus = OpusUtils.getInstance();
        this.channel = channel;
        decoderHandle = opus.createDecoder(sampleRate, channel);
    }

    public static OpusDecoder create(int channel) {
        return new OpusDecoder(16000 , channel);
    }

    @NonNull
    public short[] decode(@NonNull byte[] data) {
        // The buffer allows four samples per input byte. r is multiplied by channel, so it counts
        // samples per channel: r = 320 with 2 channels copies 640 samples. A non-positive r gives
        // an empty array.
        final short[] pcmData = new short[data.length * 4];
        final int r = opus.decode(decoderHandle, data, pcmData);
        Log.d("OpusDecode", "decode result: " + r);
        return r > 0 ? Arrays.copyOf(pcmData, r * channel) : new short[0];
    }

    //请释放缓存区资源
    public void release(){
        if (opus != null && decoderHandle >= 0) {
            opus.destroyDecoder(decoderHandle);
        }
        // Nulling opus makes a second release skip the destroy call.
        opus = null;
    }
}
