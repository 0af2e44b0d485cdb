// Stand-in for the unserved speech SDK's local recognition + semantics processor. The native ASR
// and grammar kernels are not served: the stand-in checks the resources, finds the utterance in the
// fed audio by its energy (EnergyVad) and, at its end (or on stop), reports a final result that
// recognises no words and matches no semantics; a start with a reference text reports that text
// with no semantic match.
package com.quavador.lite.semantic;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.JSONUtil;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.kernel.Utils;
import com.quavador.lite.config.LocalAsrConfig;
import com.quavador.lite.config.LocalSemanticConfig;
import com.quavador.lite.config.LocalVadConfig;
import com.quavador.lite.param.LocalAsrParams;
import com.quavador.lite.param.LocalSemanticParams;
import com.quavador.lite.param.VadParams;
import com.quavador.lite.speech.SpeechListener;
import com.quavador.lite.vad.EnergyVad;

import org.json.JSONObject;

public class SemanticProcessor {
    private static final String TAG = "SemanticProcessor";
    private SpeechListener mListener;
    private boolean mInited;
    private boolean mVadEnable;
    private volatile boolean mStarted;
    private EnergyVad mVad;
    private String mRecordId;

    public synchronized void init(SpeechListener listener, LocalAsrConfig asrConfig, LocalVadConfig vadConfig,
                                  LocalSemanticConfig semanticConfig) {
        mListener = listener;
        boolean refText = semanticConfig != null && semanticConfig.isUseRefText();
        boolean ok = semanticConfig == null || Util.resourcesReady(semanticConfig,
                semanticConfig.getResPath(), semanticConfig.getLuaPath());
        if (ok && !refText) {
            mVadEnable = vadConfig != null && vadConfig.isVadEnable();
            ok = (asrConfig == null || Util.resourcesReady(asrConfig, asrConfig.getResBinPath(), asrConfig.getNetBinPath()))
                    && (!mVadEnable || Util.resourcesReady(vadConfig, vadConfig.getResBinPath()));
        }
        mInited = ok;
        if (!ok) {
            listener.onInit(-1);
            listener.onError(new AIError(70920, "资源准备失败，请检查是否存放在assets目录下"));
            return;
        }
        listener.onInit(0);
    }

    public synchronized void start(LocalAsrParams asrParams, VadParams vadParams, LocalSemanticParams semanticParams) {
        if (!mInited || mListener == null) {
            Log.e(TAG, "start before a successful init");
            return;
        }
        mRecordId = Utils.get_recordid();
        if (semanticParams != null && !TextUtils.isEmpty(semanticParams.getRefText())) {
            mStarted = false;
            result(semanticParams.getRefText());
            return;
        }
        mVad = mVadEnable && vadParams != null
                ? new EnergyVad(vadParams.getPauseTime(), vadParams.getMaxSpeechTimeS()) : null;
        mStarted = true;
        mListener.onReadyForSpeech();
    }

    public synchronized void feedData(byte[] data, int size) {
        if (!mStarted || mListener == null || data == null) {
            return;
        }
        final SpeechListener listener = mListener;
        listener.onRawDataReceived(data, Math.min(size, data.length));
        if (mVad == null) {
            return;
        }
        mVad.feed(data, size, new EnergyVad.Listener() {
            @Override
            public void onRms(float db) {
                listener.onRmsChanged(db);
            }

            @Override
            public void onStart() {
                listener.onBeginningOfSpeech();
            }

            @Override
            public void onSpeech(byte[] frame) {
            }

            @Override
            public void onEnd() {
                listener.onEndOfSpeech();
            }
        });
        if (mVad.isEnded()) {
            mStarted = false;
            result("");
        }
    }

    /** Ends the audio: the result of what was fed so far is reported. */
    public synchronized void stop() {
        if (!mStarted || mListener == null) {
            return;
        }
        mStarted = false;
        if (mVad != null && mVad.isInSpeech()) {
            mListener.onEndOfSpeech();
        }
        result("");
    }

    public synchronized void cancel() {
        mStarted = false;
        mVad = null;
    }

    public synchronized void release() {
        cancel();
        mInited = false;
        mListener = null;
    }

    private void result(String rec) {
        JSONObject result = new JSONObject();
        JSONUtil.putQuietly(result, "rec", rec);
        JSONUtil.putQuietly(result, "semantics", new JSONObject());
        JSONObject json = new JSONObject();
        JSONUtil.putQuietly(json, "eof", 1);
        JSONUtil.putQuietly(json, "result", result);
        AIResult aiResult = AIResult.bundleResults(0, mRecordId, json.toString());
        aiResult.setLast(true);
        mListener.onResults(aiResult);
    }
}
