// Stand-in for the unserved speech SDK's wakeup processor. The native wakeup kernel is not served:
// the stand-in checks its resource, hands the fed audio on as raw data and finds no wakeup word
// in it (no wakeup result is reported).
package com.quavador.lite.wakeup;

import com.quavador.AIError;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.lite.config.WakeupConfig;
import com.quavador.lite.param.WakeupParams;
import com.quavador.lite.speech.SpeechListener;

import org.json.JSONException;
import org.json.JSONObject;

public class WakeupProcessor {
    private static final String TAG = "WakeupProcessor";
    private SpeechListener mListener;
    private boolean mInited;
    private volatile boolean mStarted;
    private String mEnv;

    public synchronized void init(SpeechListener listener, WakeupConfig config) {
        mListener = listener;
        mInited = Util.resourcesReady(config, config.getResBinPath() == null ? "" : config.getResBinPath());
        if (!mInited) {
            listener.onInit(-1);
            listener.onError(new AIError(70920, "资源准备失败，请检查是否存放在assets目录下"));
            return;
        }
        listener.onInit(0);
    }

    public synchronized void start(WakeupParams params) {
        if (!mInited || mListener == null) {
            Log.e(TAG, "start before a successful init");
            return;
        }
        mStarted = true;
        mListener.onReadyForSpeech();
    }

    /** Dynamic parameters, e.g. {"env":"words=a,b;thresh=0.100,0.250;"}. */
    public synchronized void set(String json) {
        try {
            mEnv = new JSONObject(json).optString("env", mEnv);
            Log.d(TAG, "env " + mEnv);
        } catch (JSONException e) {
            Log.e(TAG, "set: bad json " + json);
        }
    }

    public void feedData(byte[] buffer, int size) {
        SpeechListener listener = mListener;
        if (!mStarted || listener == null || buffer == null) {
            return;
        }
        listener.onRawDataReceived(buffer, Math.min(size, buffer.length));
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
