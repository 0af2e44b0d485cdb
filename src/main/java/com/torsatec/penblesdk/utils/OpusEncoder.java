/*
 * Wraps a native Opus encoder handle from OpusUtils, created at 16 kHz with the bitrate argument
 * 3. encode compresses one PCM frame into bytes, and release frees the handle, after which encode
 * must not be called.
 */
package com.torsatec.penblesdk.utils;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * Description: opus编码 <br>
 */
public class OpusEncoder {

    private long encoderHandle;
    private OpusUtils opus;

    private OpusEncoder(int sampleRate, int channel, int BitRate) {
        opus = OpusUtils.getInstance();
        encoderHandle = opus.createEncoder(sampleRate, channel, BitRate);
    }

    public static OpusEncoder create(int channel) {
        return new OpusEncoder(16000, channel, 3);
    }

    @NonNull
    public byte[] encode(@NonNull short[] data) {
        // The output capacity is a quarter of the sample count, so 320 samples give an 80-byte
        // buffer, and fewer than four samples give no room at all. The result is trimmed to the r
        // bytes written, or is empty when r is not positive.
        final byte[] pcmData = new byte[data.length / 4];
        final int r = opus.encode(encoderHandle, data, 0, pcmData);
        byte[] encoded;
        Log.d("OpusEncode", "encode result: " + r);
        if (r > 0) {
            encoded = new byte[r];
            System.arraycopy(pcmData, 0, encoded, 0, r);
        } else {
            encoded = new byte[0];
        }
        return encoded;
    }

    //请释放缓存区资源
    public void release(){
        if (opus != null && encoderHandle >= 0) {
            opus.destroyEncoder(encoderHandle);
        }
        // Nulling opus makes a repeated release skip the destroy call.
        opus = null;
    }
}
