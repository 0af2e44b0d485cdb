// Stand-in for the unserved speech SDK: encodes 16 kHz mono 16-bit PCM into an Ogg/Opus stream
// with the Opus encoder of io.github.jaredmdobson:concentus; audio type 2 (wav) hands the PCM on
// as it is. Each encoded Ogg page is handed to the callback.
package com.quavador.common;

import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import io.github.jaredmdobson.concentus.OpusException;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

public class PcmToOgg {
    private static final String TAG = "PcmToOgg";
    /** Audio type whose PCM is passed on without encoding (saved as .wav by the caller). */
    public static final int AUDIO_TYPE_WAV = 2;
    private static final int SAMPLE_RATE = 16000;
    private static final int FRAME_SAMPLES = SAMPLE_RATE / 50; // 20 ms
    private static final int BITRATE = 32000;

    public interface Callback {
        int run(byte[] buffer);
    }

    private int mAudioType;
    private Callback mCallback;
    private OpusEncoder mEncoder;
    private boolean mStarted;
    private final ByteArrayOutputStream mPending = new ByteArrayOutputStream();
    private int mSerial;
    private int mPageSeq;
    private long mGranule;

    public synchronized void initEncode(int audioType, Callback callback) {
        mAudioType = audioType;
        mCallback = callback;
        mStarted = false;
        if (audioType != AUDIO_TYPE_WAV) {
            try {
                mEncoder = new OpusEncoder(SAMPLE_RATE, 1, OpusApplication.OPUS_APPLICATION_VOIP);
                mEncoder.setBitrate(BITRATE);
            } catch (OpusException e) {
                Log.e(TAG, "encoder init failed: " + e);
                mEncoder = null;
            }
        }
    }

    /** Starts a new stream; for Ogg it emits the OpusHead and OpusTags pages. */
    public synchronized void startEncode() {
        mPending.reset();
        mStarted = true;
        if (mAudioType == AUDIO_TYPE_WAV || mEncoder == null) return;
        mEncoder.resetState();
        mSerial = new Random().nextInt();
        mPageSeq = 0;
        mGranule = 0;
        byte[] head = new byte[19];
        System.arraycopy("OpusHead".getBytes(StandardCharsets.US_ASCII), 0, head, 0, 8);
        head[8] = 1; // version
        head[9] = 1; // channels
        int preSkip = mEncoder.getLookahead() * (48000 / SAMPLE_RATE);
        head[10] = (byte) preSkip;
        head[11] = (byte) (preSkip >> 8);
        putLe32(head, 12, SAMPLE_RATE);
        emitPage(head, 0, 0x02);
        byte[] vendor = "concentus".getBytes(StandardCharsets.US_ASCII);
        byte[] tags = new byte[8 + 4 + vendor.length + 4];
        System.arraycopy("OpusTags".getBytes(StandardCharsets.US_ASCII), 0, tags, 0, 8);
        putLe32(tags, 8, vendor.length);
        System.arraycopy(vendor, 0, tags, 12, vendor.length);
        emitPage(tags, 0, 0);
    }

    public synchronized void feedData(byte[] data, int size) {
        if (!mStarted || data == null || size <= 0) return;
        if (mAudioType == AUDIO_TYPE_WAV || mEncoder == null) {
            byte[] copy = new byte[size];
            System.arraycopy(data, 0, copy, 0, size);
            deliver(copy);
            return;
        }
        mPending.write(data, 0, size);
        encodeFrames(false);
    }

    /** Encodes what is left (padded with silence to a whole frame) and ends the stream. */
    public synchronized void stopEncode() {
        if (!mStarted) return;
        mStarted = false;
        if (mAudioType == AUDIO_TYPE_WAV || mEncoder == null) return;
        encodeFrames(true);
    }

    public synchronized void destroyEncode() {
        mStarted = false;
        mEncoder = null;
        mCallback = null;
        mPending.reset();
    }

    private void encodeFrames(boolean last) {
        byte[] pcm = mPending.toByteArray();
        int frameBytes = FRAME_SAMPLES * 2;
        int off = 0;
        while (pcm.length - off >= frameBytes) {
            encodeFrame(pcm, off, frameBytes, last && pcm.length - off == frameBytes);
            off += frameBytes;
        }
        mPending.reset();
        if (last) {
            if (off < pcm.length) {
                encodeFrame(pcm, off, pcm.length - off, true);
            } else if (pcm.length == 0) {
                emitPage(new byte[0], mGranule, 0x04);
            }
        } else if (off < pcm.length) {
            mPending.write(pcm, off, pcm.length - off);
        }
    }

    /** Encodes one 20 ms frame (padded with silence when shorter) into its own Ogg page. */
    private void encodeFrame(byte[] pcm, int off, int len, boolean eos) {
        byte[] frame = new byte[FRAME_SAMPLES * 2];
        System.arraycopy(pcm, off, frame, 0, len);
        byte[] packet = new byte[1500];
        try {
            int n = mEncoder.encode(frame, 0, FRAME_SAMPLES, packet, 0, packet.length);
            mGranule += FRAME_SAMPLES * (48000 / SAMPLE_RATE);
            byte[] p = new byte[n];
            System.arraycopy(packet, 0, p, 0, n);
            emitPage(p, mGranule, eos ? 0x04 : 0);
        } catch (OpusException e) {
            Log.e(TAG, "encode failed: " + e);
        }
    }

    /** Writes one packet (under 255*255 bytes) as one Ogg page; an empty packet gives a page without segments. */
    private void emitPage(byte[] packet, long granule, int headerType) {
        int segs = packet.length == 0 ? 0 : packet.length / 255 + 1;
        byte[] page = new byte[27 + segs + packet.length];
        System.arraycopy("OggS".getBytes(StandardCharsets.US_ASCII), 0, page, 0, 4);
        page[5] = (byte) headerType;
        for (int i = 0; i < 8; i++) page[6 + i] = (byte) (granule >> (8 * i));
        putLe32(page, 14, mSerial);
        putLe32(page, 18, mPageSeq++);
        page[26] = (byte) segs;
        for (int i = 0; i < segs - 1; i++) page[27 + i] = (byte) 255;
        if (segs > 0) page[27 + segs - 1] = (byte) (packet.length % 255);
        System.arraycopy(packet, 0, page, 27 + segs, packet.length);
        putLe32(page, 22, crc(page));
        deliver(page);
    }

    private void deliver(byte[] buffer) {
        if (mCallback != null) {
            mCallback.run(buffer);
        }
    }

    private static void putLe32(byte[] b, int off, int v) {
        for (int i = 0; i < 4; i++) b[off + i] = (byte) (v >> (8 * i));
    }

    private static final int[] CRC_TABLE = new int[256];

    static {
        for (int i = 0; i < 256; i++) {
            int r = i << 24;
            for (int j = 0; j < 8; j++) {
                r = (r & 0x80000000) != 0 ? (r << 1) ^ 0x04c11db7 : r << 1;
            }
            CRC_TABLE[i] = r;
        }
    }

    /** The Ogg page checksum (CRC-32, polynomial 0x04c11db7, no reflection), field zero while computed. */
    private static int crc(byte[] page) {
        int c = 0;
        for (byte b : page) {
            c = (c << 8) ^ CRC_TABLE[((c >>> 24) & 0xff) ^ (b & 0xff)];
        }
        return c;
    }
}
