// Stand-in for the unserved speech SDK's native Opus kernel: decodes an Ogg/Opus byte stream, fed
// in slices of any size, into 16-bit little-endian PCM with the Opus decoder of
// io.github.jaredmdobson:concentus and a small Ogg page reader.
package com.quavador.kernel;

import android.util.Log;

import io.github.jaredmdobson.concentus.OpusDecoder;
import io.github.jaredmdobson.concentus.OpusException;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class Opus extends Abs {

    static {
        // No native library to load: the decoder is plain Java.
        mLoadSoOk = true;
    }

    private OpusDecoder mDecoder;
    private int mSampleRate = 16000;
    private int mChannels = 1;
    private boolean mNorm;
    /** Ogg bytes received and not yet read as whole pages. */
    private final ByteArrayOutputStream mOggIn = new ByteArrayOutputStream();
    /** Bytes of a packet that continues on the next page. */
    private final ByteArrayOutputStream mPacket = new ByteArrayOutputStream();
    /** Decoded PCM not yet handed out (when the caller's buffer was too small). */
    private final ByteArrayOutputStream mPcmOut = new ByteArrayOutputStream();
    private int mPacketIndex;
    private int mSkipSamples;

    /**
     * @param norm    kept for the kernel's signature; the decoder output is not rescaled
     * @param type    0 = Ogg/Opus decode (the only mode of this kernel)
     * @param cfgJson {"samplerate":16000,"channels":1,...}; the output rate and channel count
     */
    public synchronized int ddsInit(boolean norm, int type, String cfgJson) {
        if (type != 0) {
            Log.e(TAG, "ddsInit: only decode (type 0) is supported, got " + type);
            return -1;
        }
        mNorm = norm;
        if (cfgJson != null && !cfgJson.isEmpty()) {
            try {
                JSONObject cfg = new JSONObject(cfgJson);
                mSampleRate = cfg.optInt("samplerate", mSampleRate);
                mChannels = cfg.optInt("channels", mChannels);
            } catch (JSONException e) {
                Log.e(TAG, "ddsInit: bad config " + cfgJson);
            }
        }
        try {
            mDecoder = new OpusDecoder(mSampleRate, mChannels);
        } catch (OpusException e) {
            Log.e(TAG, "ddsInit: " + e);
            mDecoder = null;
            mEngineId = 0;
            return -1;
        }
        mOggIn.reset();
        mPacket.reset();
        mPcmOut.reset();
        mPacketIndex = 0;
        mSkipSamples = 0;
        mEngineId = 1;
        mIsStarted = true;
        return 0;
    }

    /**
     * Feeds Ogg bytes and writes decoded PCM into out.
     *
     * @param len number of bytes of in to use; 0 only collects PCM still waiting
     * @return PCM bytes written into out; 0 when there is none (yet)
     */
    public synchronized int ddsFeed(byte[] in, int len, byte[] out) {
        if (!checkCore("ddsFeed") || !checkStart("ddsFeed")) {
            return 0;
        }
        if (in != null && len > 0) {
            mOggIn.write(in, 0, Math.min(len, in.length));
            readPages();
        }
        if (out == null || mPcmOut.size() == 0) {
            return 0;
        }
        byte[] pcm = mPcmOut.toByteArray();
        int n = Math.min(out.length, pcm.length);
        System.arraycopy(pcm, 0, out, 0, n);
        mPcmOut.reset();
        mPcmOut.write(pcm, n, pcm.length - n);
        return n;
    }

    public synchronized void ddsDestroy() {
        mDecoder = null;
        mEngineId = 0;
        mIsStarted = false;
        mOggIn.reset();
        mPacket.reset();
        mPcmOut.reset();
    }

    /** Reads every whole page in the input buffer and decodes the packets they finish. */
    private void readPages() {
        byte[] buf = mOggIn.toByteArray();
        int pos = 0;
        while (true) {
            int start = findCapture(buf, pos);
            if (start < 0) {
                // keep a possible partial capture pattern
                pos = Math.max(pos, buf.length - 3);
                break;
            }
            if (buf.length - start < 27) {
                pos = start;
                break;
            }
            int segs = buf[start + 26] & 0xff;
            if (buf.length - start < 27 + segs) {
                pos = start;
                break;
            }
            int bodyLen = 0;
            for (int i = 0; i < segs; i++) {
                bodyLen += buf[start + 27 + i] & 0xff;
            }
            int pageLen = 27 + segs + bodyLen;
            if (buf.length - start < pageLen) {
                pos = start;
                break;
            }
            boolean continued = (buf[start + 5] & 0x01) != 0;
            if (!continued) {
                mPacket.reset();
            }
            int body = start + 27 + segs;
            for (int i = 0; i < segs; i++) {
                int lace = buf[start + 27 + i] & 0xff;
                mPacket.write(buf, body, lace);
                body += lace;
                if (lace < 255) {
                    onPacket(mPacket.toByteArray());
                    mPacket.reset();
                }
            }
            pos = start + pageLen;
        }
        mOggIn.reset();
        if (pos < buf.length) {
            mOggIn.write(buf, pos, buf.length - pos);
        }
    }

    private static int findCapture(byte[] b, int from) {
        for (int i = from; i + 3 < b.length; i++) {
            if (b[i] == 'O' && b[i + 1] == 'g' && b[i + 2] == 'g' && b[i + 3] == 'S') {
                return i;
            }
        }
        return -1;
    }

    private void onPacket(byte[] packet) {
        int index = mPacketIndex++;
        if (index == 0) {
            // OpusHead: the pre-skip is counted in 48 kHz samples
            if (packet.length >= 19 && new String(packet, 0, 8, StandardCharsets.US_ASCII).equals("OpusHead")) {
                int preSkip = (packet[10] & 0xff) | ((packet[11] & 0xff) << 8);
                mSkipSamples = (int) ((long) preSkip * mSampleRate / 48000);
            } else {
                Log.e(TAG, "stream does not start with OpusHead");
            }
            return;
        }
        if (index == 1 || packet.length == 0 || mDecoder == null) {
            return; // OpusTags, or an empty packet
        }
        short[] pcm = new short[mSampleRate * 120 / 1000 * mChannels];
        int samples;
        try {
            samples = mDecoder.decode(packet, 0, packet.length, pcm, 0, pcm.length / mChannels, false);
        } catch (OpusException e) {
            Log.e(TAG, "decode failed: " + e);
            return;
        }
        int from = 0;
        if (mSkipSamples > 0) {
            from = Math.min(samples, mSkipSamples);
            mSkipSamples -= from;
        }
        int count = (samples - from) * mChannels;
        byte[] bytes = new byte[count * 2];
        for (int i = 0; i < count; i++) {
            short s = pcm[from * mChannels + i];
            bytes[2 * i] = (byte) s;
            bytes[2 * i + 1] = (byte) (s >> 8);
        }
        mPcmOut.write(bytes, 0, bytes.length);
    }
}
