/*
 * Keeps Concentus Opus decoders and encoders in maps keyed by long handles, so callers hold only a
 * number. A create call registers the codec and its channel count under a fresh handle. Decode and
 * encode look the codec up and divide the array length by the stored channel count to get the
 * per-channel frame size, then return the library's count or -1. Destroy drops both entries, after
 * which calls on that handle return -1.
 */
package com.torsatec.penblesdk.utils;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusEncoder;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Opus codec behind handles, over the Concentus library. The pen's audio is CBR Opus with 20 ms
 * frames of 80 bytes per channel (2 bits per sample and channel).
 */
public class OpusUtils {

    private static final OpusUtils instance = new OpusUtils();

    /**
     * Decoders and encoders take handles from the same counter, so one handle is never in both
     * maps, and the shared channels map cannot collide.
     */
    private final Map<Long, OpusDecoder> decoders = new ConcurrentHashMap<>();
    private final Map<Long, OpusEncoder> encoders = new ConcurrentHashMap<>();
    /**
     * Channel count per handle, for both codec kinds; it turns interleaved array lengths into
     * per-channel frame sizes.
     */
    private final Map<Long, Integer> channels = new ConcurrentHashMap<>();
    /**
     * Starts at 1 and only increments, so valid handles are always greater than 0 and -1 can mark
     * failure.
     */
    private final AtomicLong nextHandle = new AtomicLong(1);

    private OpusUtils() {
    }

    public static OpusUtils getInstance() {
        return instance;
    }

    /**
     * @return a handle (&gt; 0), or -1 when the decoder cannot be made
     */
    public long createDecoder(int sampleRate, int channelCount) {
        try {
            // The handle is taken before the decoder is built, so a constructor that throws still
            // uses up a number but leaves no map entry.
            long handle = nextHandle.getAndIncrement();
            decoders.put(handle, new OpusDecoder(sampleRate, channelCount));
            channels.put(handle, channelCount);
            return handle;
        } catch (Exception e) {
            TntBleLog.e("OpusUtils", e);
            return -1;
        }
    }

    /**
     * Decodes one Opus packet into {@code pcm} (interleaved).
     *
     * @return samples per channel, or a negative value on error
     */
    public int decode(long handle, byte[] encoded, short[] pcm) {
        OpusDecoder decoder = decoders.get(handle);
        if (decoder == null) {
            return -1;
        }
        int ch = channels.get(handle);
        try {
            // The frame size is per channel, for example a 640-short buffer on a stereo handle
            // asks for up to 320 samples per channel.
            return decoder.decode(encoded, 0, encoded.length, pcm, 0, pcm.length / ch, false);
        } catch (Exception e) {
            TntBleLog.w("OpusUtils", e, "decode");
            return -1;
        }
    }

    public void destroyDecoder(long handle) {
        decoders.remove(handle);
        channels.remove(handle);
    }

    /**
     * @param complexity encoder complexity, 0..10
     * @return a handle (&gt; 0), or -1 when the encoder cannot be made
     */
    public long createEncoder(int sampleRate, int channelCount, int complexity) {
        try {
            OpusEncoder encoder = new OpusEncoder(sampleRate, channelCount, OpusApplication.OPUS_APPLICATION_VOIP);
            // The bitrate is 2 bits per sample and channel, for example 16000 Hz mono gives 32000
            // bit/s, which over a 20 ms frame is 640 bits, that is 80 bytes.
            encoder.setBitrate(sampleRate * 2 * channelCount);
            encoder.setUseVBR(false);
            // Complexity is clamped into 0..10, so -3 becomes 0 and 15 becomes 10.
            encoder.setComplexity(Math.max(0, Math.min(10, complexity)));
            long handle = nextHandle.getAndIncrement();
            encoders.put(handle, encoder);
            channels.put(handle, channelCount);
            return handle;
        } catch (Exception e) {
            TntBleLog.e("OpusUtils", e);
            return -1;
        }
    }

    /**
     * Encodes the interleaved PCM from {@code offset} to the end as one frame.
     *
     * @return bytes written to {@code out}, or a negative value on error
     */
    public int encode(long handle, short[] pcm, int offset, byte[] out) {
        OpusEncoder encoder = encoders.get(handle);
        if (encoder == null) {
            return -1;
        }
        int ch = channels.get(handle);
        try {
            // Everything from offset to the end is one frame, for example 700 shorts from offset
            // 60 on a stereo handle is 320 samples per channel.
            return encoder.encode(pcm, offset, (pcm.length - offset) / ch, out, 0, out.length);
        } catch (Exception e) {
            TntBleLog.w("OpusUtils", e, "encode");
            return -1;
        }
    }

    public void destroyEncoder(long handle) {
        encoders.remove(handle);
        channels.remove(handle);
    }
}
