// Stand-in for the unserved speech SDK's cloud text-to-speech engine. The vendor's TTS service is
// not reachable; the stand-in synthesises a short audio file from the text itself (one tone per
// character, pitch from the character, silence for spaces and punctuation, length scaled by the
// speed and level by the volume), 16 kHz mono, saved as <saveAudioPath>/<utteranceId>.wav or .mp3
// (mp3 through the ffmpeg stand-in), and reports onReady, onProgress and onCompletion.
package com.quavador.export.engines2;

import android.content.Context;

import com.arthenica.mobileffmpeg.FFmpeg;
import com.quavador.AIError;
import com.quavador.common.FileUtil;
import com.quavador.common.Log;
import com.quavador.export.config.AICloudTTSConfig;
import com.quavador.export.intent.AICloudTTSIntent;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.kernel.Utils;
import com.quavador.lite.QuavaDor;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AICloudTTSEngine {
    private static final String TAG = "AICloudTTSEngine";
    /** Error id of a failed synthesis (stand-in's own code). */
    public static final int ERR_SYNTHESIS = 70401;
    private static final int SAMPLE_RATE = 16000;
    private static final int CHAR_MS = 120;

    private AITTSListener mListener;
    private ExecutorService mExecutor;
    private volatile int mGeneration;
    private boolean mPaused;

    private AICloudTTSEngine() {
    }

    public static AICloudTTSEngine createInstance() {
        return new AICloudTTSEngine();
    }

    public synchronized void init(AICloudTTSConfig config, AITTSListener listener) {
        mListener = listener;
        if (mExecutor == null) {
            mExecutor = Executors.newSingleThreadExecutor();
        }
        if (listener != null) {
            listener.onInit(0);
        }
    }

    /** Synthesises the text in the background; callbacks come from the engine's thread. */
    public synchronized void speak(AICloudTTSIntent intent, String text, String utteranceId) {
        if (mExecutor == null || mListener == null) {
            Log.e(TAG, "speak before init");
            return;
        }
        final int generation = mGeneration;
        final AITTSListener listener = mListener;
        final String uttId = utteranceId != null ? utteranceId : Utils.get_recordid();
        // the intent's values are taken now: the caller may change the intent for the next speak
        final AICloudTTSIntent values = new AICloudTTSIntent();
        values.setAudioType(intent.getAudioType());
        values.setMp3Quality(intent.getMp3Quality());
        values.setSaveAudioPath(intent.getSaveAudioPath());
        values.setVolume(intent.getVolume());
        values.setSpeed(intent.getSpeed());
        mExecutor.execute(() -> synthesize(values, text, uttId, generation, listener));
    }

    /** Drops the utterances not yet completed. */
    public synchronized void stop() {
        mGeneration++;
        mPaused = false;
        notifyAll();
    }

    public synchronized void pause() {
        mPaused = true;
    }

    public synchronized void resume() {
        mPaused = false;
        notifyAll();
    }

    public synchronized void release() {
        stop();
        if (mExecutor != null) {
            mExecutor.shutdownNow();
            mExecutor = null;
        }
        mListener = null;
    }

    private void synthesize(AICloudTTSIntent intent, String text, String uttId, int generation,
                            AITTSListener listener) {
        if (generation != mGeneration) return;
        File dir = saveDir(intent);
        if (text == null || text.isEmpty() || dir == null) {
            listener.onError(uttId, new AIError(ERR_SYNTHESIS, "nothing to synthesise or no folder to save to", uttId));
            return;
        }
        float speed = parse(intent.getSpeed(), 1f);
        float volume = parse(intent.getVolume(), 50f) / 100f;
        byte[] pcm = tones(text, speed <= 0 ? 1f : speed, Math.max(0f, Math.min(1f, volume)));
        int totalMs = pcm.length / 2 * 1000 / SAMPLE_RATE;

        File wav = new File(dir, uttId + ".wav");
        FileUtil file = new FileUtil(QuavaDor.getContext());
        file.createFile(wav.getPath());
        file.writeWaveFileHeader();
        file.write(pcm);
        file.closeFile();
        file.modifyWaveFileHeaderFileLength();
        if (!"wav".equalsIgnoreCase(intent.getAudioType())) {
            File mp3 = new File(dir, uttId + ".mp3");
            mp3.delete();
            int rc = FFmpeg.execute(new String[]{"-i", wav.getPath(), "-ac", "1",
                    "-q:a", "high".equals(intent.getMp3Quality()) ? "2" : "6", mp3.getPath()});
            wav.delete();
            if (rc != 0) {
                listener.onError(uttId, new AIError(ERR_SYNTHESIS, "mp3 encoding failed, rc=" + rc, uttId));
                return;
            }
        }
        if (generation != mGeneration) return;
        listener.onReady(uttId);
        if (!waitWhilePaused(generation)) return;
        listener.onProgress(totalMs, totalMs, true);
        listener.onCompletion(uttId);
    }

    private synchronized boolean waitWhilePaused(int generation) {
        while (mPaused && generation == mGeneration) {
            try {
                wait();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return generation == mGeneration;
    }

    private static File saveDir(AICloudTTSIntent intent) {
        String path = intent.getSaveAudioPath();
        File dir;
        if (path != null && !path.isEmpty()) {
            dir = new File(path);
        } else {
            Context context = QuavaDor.getContext();
            if (context == null) return null;
            dir = new File(context.getCacheDir(), "tts");
        }
        return dir.isDirectory() || dir.mkdirs() ? dir : null;
    }

    private static float parse(String value, float fallback) {
        try {
            return Float.parseFloat(value);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    /** 16-bit little-endian PCM: per character a tone (or silence), CHAR_MS / speed long. */
    static byte[] tones(String text, float speed, float volume) {
        int perChar = (int) (SAMPLE_RATE * CHAR_MS / 1000 / speed);
        int[] cps = text.codePoints().toArray();
        byte[] pcm = new byte[cps.length * perChar * 2];
        int amp = (int) (12000 * volume);
        for (int c = 0; c < cps.length; c++) {
            int cp = cps[c];
            boolean silent = Character.isWhitespace(cp) || !Character.isLetterOrDigit(cp);
            double freq = 180 + (cp % 48) * 15;
            for (int i = 0; i < perChar; i++) {
                double env = Math.min(1.0, Math.min(i, perChar - i) / (SAMPLE_RATE * 0.01));
                int s = silent ? 0 : (int) (amp * env * Math.sin(2 * Math.PI * freq * i / SAMPLE_RATE));
                int k = 2 * (c * perChar + i);
                pcm[k] = (byte) s;
                pcm[k + 1] = (byte) (s >> 8);
            }
        }
        return pcm;
    }
}
