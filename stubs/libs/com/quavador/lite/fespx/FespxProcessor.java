// Stand-in for the unserved speech SDK's signal-processing (mic array front end + wakeup)
// processor. The native front end is not served: the stand-in checks its resources, hands the fed
// audio on unchanged as raw and as processed data, keeps the dynamic parameters set on it, and
// finds no wakeup word (no wakeup result is reported).
package com.quavador.lite.fespx;

import com.quavador.AIError;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.lite.config.LocalSignalProcessingConfig;
import com.quavador.lite.param.SignalProcessingParams;
import com.quavador.lite.speech.SpeechListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FespxProcessor {
    private static final String TAG = "FespxProcessor";
    private SpeechListener mListener;
    private boolean mInited;
    private volatile boolean mStarted;
    private final Map<String, Integer> mValues = new ConcurrentHashMap<>();

    public synchronized void init(SpeechListener listener, LocalSignalProcessingConfig config) {
        mListener = listener;
        mInited = Util.resourcesReady(config, config.getWakupBinPath(),
                config.getBeamformingBinPath(), config.getAecBinPath());
        if (!mInited) {
            listener.onInit(-1);
            listener.onError(new AIError(70920, "资源准备失败，请检查是否存放在assets目录下"));
            return;
        }
        listener.onInit(0);
    }

    public synchronized void start(SignalProcessingParams params) {
        if (!mInited || mListener == null) {
            Log.e(TAG, "start before a successful init");
            return;
        }
        mStarted = true;
        mListener.onReadyForSpeech();
    }

    /** Integer value last set under key through {@link #set}, -1 when none. */
    public int getValueOf(String key) {
        Integer v = key == null ? null : mValues.get(key);
        return v == null ? -1 : v;
    }

    /** Keeps the integer entries of a JSON object of dynamic parameters. */
    public void set(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> it = obj.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = obj.get(key);
                if (value instanceof Integer) {
                    mValues.put(key, (Integer) value);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "set: bad json " + json);
        }
    }

    public int getDriveMode() {
        return getValueOf("driveMode");
    }

    public void feedData(byte[] buffer, int size) {
        SpeechListener listener = mListener;
        if (!mStarted || listener == null || buffer == null) {
            return;
        }
        int n = Math.min(size, buffer.length);
        listener.onRawDataReceived(buffer, n);
        byte[] out = new byte[n];
        System.arraycopy(buffer, 0, out, 0, n);
        listener.onResultDataReceived(out, n, 0);
    }

    public synchronized void stop() {
        mStarted = false;
    }

    public synchronized void release() {
        mStarted = false;
        mInited = false;
        mListener = null;
    }
}
