// Stand-in for the unserved speech SDK's native VAD: voice activity found from the energy of
// 10 ms frames of 16 kHz 16-bit mono PCM. Speech begins after 3 loud frames in a row and ends
// after pauseTime ms of quiet frames, or after maxSpeechTimeS seconds of speech.
package com.quavador.lite.vad;

public class EnergyVad {
    /** Frame level (dB of the RMS of 16-bit samples) from which a frame counts as speech. */
    public static final float SPEECH_DB = 50f;
    private static final int FRAME_BYTES = 320; // 10 ms
    private static final int START_FRAMES = 3;

    public interface Listener {
        void onRms(float db);

        void onStart();

        void onSpeech(byte[] frame);

        void onEnd();
    }

    private final int pauseFrames;
    private final int maxSpeechFrames;
    private final byte[] mRest = new byte[FRAME_BYTES];
    private int mRestLen;
    private int mLoudRun;
    private int mQuietRun;
    private int mSpeechFrames;
    private boolean mInSpeech;
    private boolean mEnded;

    public EnergyVad(int pauseTimeMs, int maxSpeechTimeS) {
        pauseFrames = Math.max(1, pauseTimeMs / 10);
        maxSpeechFrames = maxSpeechTimeS > 0 ? maxSpeechTimeS * 100 : Integer.MAX_VALUE;
    }

    public boolean isInSpeech() {
        return mInSpeech;
    }

    /** true once an utterance has ended; later audio is ignored. */
    public boolean isEnded() {
        return mEnded;
    }

    public void feed(byte[] pcm, int len, Listener l) {
        int off = 0;
        len = Math.min(len, pcm.length);
        while (off < len && !mEnded) {
            int n = Math.min(FRAME_BYTES - mRestLen, len - off);
            System.arraycopy(pcm, off, mRest, mRestLen, n);
            mRestLen += n;
            off += n;
            if (mRestLen == FRAME_BYTES) {
                mRestLen = 0;
                frame(mRest.clone(), l);
            }
        }
    }

    public static float rmsDb(byte[] pcm, int off, int len) {
        long sum = 0;
        int count = len / 2;
        for (int i = 0; i < count; i++) {
            int s = (short) ((pcm[off + 2 * i] & 0xff) | (pcm[off + 2 * i + 1] << 8));
            sum += (long) s * s;
        }
        double rms = count == 0 ? 0 : Math.sqrt((double) sum / count);
        return rms < 1 ? 0f : (float) (20 * Math.log10(rms));
    }

    private void frame(byte[] frame, Listener l) {
        float db = rmsDb(frame, 0, frame.length);
        l.onRms(db);
        boolean loud = db >= SPEECH_DB;
        if (!mInSpeech) {
            mLoudRun = loud ? mLoudRun + 1 : 0;
            if (mLoudRun >= START_FRAMES) {
                mInSpeech = true;
                mQuietRun = 0;
                mSpeechFrames = 0;
                l.onStart();
            }
            return;
        }
        l.onSpeech(frame);
        mSpeechFrames++;
        mQuietRun = loud ? 0 : mQuietRun + 1;
        if (mQuietRun >= pauseFrames || mSpeechFrames >= maxSpeechFrames) {
            mInSpeech = false;
            mEnded = true;
            l.onEnd();
        }
    }
}
