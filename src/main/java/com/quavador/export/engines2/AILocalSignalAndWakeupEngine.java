/*
 * Wraps a FespxProcessor as a signal-processing and local wakeup engine. init turns an
 * AILocalSignalAndWakeupConfig into a LocalSignalProcessingConfig, checks that the native library
 * for the mic type is valid, and then initialises the processor with an inner SpeechListener
 * adapter. start copies per-session options from an AILocalSignalAndWakeupIntent into
 * SignalProcessingParams and starts the processor, and feedData passes caller audio on only when
 * that intent asked for custom feeding. The adapter relays processor callbacks to the caller's
 * listener and turns type-0 results into onWakeup calls. Dynamic parameters are serialised to a
 * JSON string for the processor, and destroy releases it and clears all state, so later calls fall
 * through their null checks.
 */
package com.quavador.export.engines2;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.base.IFespxEngine;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.export.config.AILocalSignalAndWakeupConfig;
import com.quavador.export.intent.AILocalSignalAndWakeupIntent;
import com.quavador.export.listeners.AILocalSignalAndWakeupListener;
import com.quavador.kernel.Fespa;
import com.quavador.kernel.Fespd;
import com.quavador.kernel.Fespl;
import com.quavador.kernel.fespCar;
import com.quavador.lite.QuavaDor;
import com.quavador.lite.config.LocalSignalProcessingConfig;
import com.quavador.lite.fespx.FespxProcessor;
import com.quavador.lite.param.SignalProcessingParams;
import com.quavador.lite.speech.SpeechListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信号处理与本地唤醒模块
 */
public class AILocalSignalAndWakeupEngine implements IFespxEngine {

    private static final String TAG = "AILSAWEngine";

    /**
     * Native-backed processor that every public method delegates to; it becomes null only in
     * destroy, and each method checks for null before using it.
     */
    private FespxProcessor mFespxProcessor;

    /**
     * Parsed init options, created empty in the constructor so parseConfig can fill them in place;
     * checkLibValid reads its mic type.
     */
    private LocalSignalProcessingConfig signalConfig;

    /**
     * Single adapter handed to the processor; init swaps in the caller's listener instead of
     * creating a new adapter.
     */
    private SpeechListenerImpl mSpeechListener;

    /**
     * Per-start options filled by parseIntent; feedData also reads it to decide whether caller
     * audio is accepted.
     */
    private SignalProcessingParams mParam;

    /**
     * Calls the private constructor, so every call yields a separate engine with its own processor
     * and state.
     */
    public static AILocalSignalAndWakeupEngine getInstance() {
        return new AILocalSignalAndWakeupEngine();
    }

    /**
     * Picks which native library must be valid from the mic type: 1 and 7 need Fespd, 2 and 8
     * Fespl, 3, 6 and 9 Fespa, and 5 fespCar, while any other value passes if any one of the four
     * is valid. A missing config or a negative configured mic type falls back to
     * QuavaDor.RecoderType with the same mapping.
     */
    private boolean checkLibValid() {
        if (signalConfig != null && signalConfig.getMicType() >= 0) {
            int micType = signalConfig.getMicType();
            if (micType == 1 || micType == 7) {
                return Fespd.isFespxSoValid();
            } else if (micType == 2 || micType == 8) {
                return Fespl.isFespxSoValid();
            } else if (micType == 3 || micType == 6 || micType == 9) {
                return Fespa.isFespxSoValid();
            } else if (micType == 5) {
                return fespCar.isFespxSoValid();
            } else {
                return Fespl.isFespxSoValid() || Fespa.isFespxSoValid() || fespCar.isFespxSoValid() || Fespd.isFespxSoValid();
            }
        } else {
            int micType = QuavaDor.RecoderType;

            if (micType == 2 || micType == 8) {
                return Fespl.isFespxSoValid();
            } else if (micType == 3 || micType == 6 || micType == 9) {
                return Fespa.isFespxSoValid();
            } else if (micType == 5) {
                return fespCar.isFespxSoValid();
            } else if (micType == 1 || micType == 7) {
                return Fespd.isFespxSoValid();
            } else {
                return Fespl.isFespxSoValid() || Fespa.isFespxSoValid() || fespCar.isFespxSoValid() || Fespd.isFespxSoValid();
            }
        }
    }

    /**
     * The fields are still null here, so each check takes its creating branch; the adapter starts
     * with no caller listener until init supplies one.
     */
    private AILocalSignalAndWakeupEngine() {
        if (signalConfig == null) {
            signalConfig = new LocalSignalProcessingConfig();
        }

        if (mParam == null) {
            mParam = new SignalProcessingParams();
        }

        if (mSpeechListener == null) {
            mSpeechListener = new SpeechListenerImpl(null);
        } else {
            mSpeechListener.setListener(null);
        }

        if (mFespxProcessor == null) {
            mFespxProcessor = new FespxProcessor();
        }
    }

    @Override
    public FespxProcessor getFespxProcessor() {
        return mFespxProcessor;
    }

    public void init(AILocalSignalAndWakeupConfig config, AILocalSignalAndWakeupListener listener) {
        // Parsing must come first because the library check reads the mic type that parseConfig
        // sets; a null config leaves the defaults and falls back to QuavaDor.RecoderType.
        parseConfig(config);

        boolean valid = checkLibValid();
        // On failure the caller gets onInit(-1) followed by error 70991, and the processor is
        // never initialised.
        if (!valid) {
            if (listener != null) {
                listener.onInit(-1);
                listener.onError(new AIError(70991, "so动态库加载失败"));
            }
            Log.e(TAG, "so动态库加载失败 !");
            return;
        }

        // The caller's listener is attached before the processor is initialised, so callbacks the
        // processor raises from init onward reach it.
        mSpeechListener.setListener(listener);

        mFespxProcessor.init(mSpeechListener, signalConfig);
    }

    /**
     * Copies the threshold, wakeup word and related settings, then resolves each resource name to
     * a path. A name starting with "/" is used as given. Any other name is added to the asset list
     * and placed under Util.getResourceDir, so "wake.bin" becomes the resource dir, a separator,
     * then "wake.bin". An empty wakeup or AEC name sets that path to "OFF", while an empty
     * beamforming name leaves its path untouched.
     */
    private void parseConfig(AILocalSignalAndWakeupConfig config) {
        if (config == null) {
            Log.e(TAG, "AILocalSignalAndWakeupConfig is null !");
            return;
        }

        Log.d(TAG, "AILocalSignalAndWakeupConfig " + config);

        signalConfig.setRollBack(config.getRollBackTime());
        signalConfig.setThreshs(config.getThreshold());
        signalConfig.setThreshs2(config.getLowThreshold());
        signalConfig.setWakupWords(config.getWakeupWord());
        signalConfig.setMajors(config.getMajors());
        signalConfig.setDchecks(config.getDcheck());

        List<String> assets = new ArrayList<>();

        String wakeupResName = config.getWakeupResource();
        if (TextUtils.isEmpty(wakeupResName)) {
            Log.e(TAG, "wakeupResource not found !!");
            Log.w(TAG, "setWakupBinPath OFF");
            signalConfig.setWakupBinPath("OFF");
        } else {
            if (wakeupResName.startsWith("/")) {
                signalConfig.setWakupBinPath(wakeupResName);
            } else {
                assets.add(wakeupResName);
                signalConfig.setWakupBinPath(Util.getResourceDir(signalConfig.getContext()) + File.separator + wakeupResName);
            }
        }


        String beamformingResName = config.getBeamformingResource();
        if (TextUtils.isEmpty(beamformingResName)) {
            Log.e(TAG, "beamformingResource not found !!");
        } else {
            if (beamformingResName.startsWith("/")) {
                signalConfig.setBeamformingBinPath(beamformingResName);
            } else {
                assets.add(beamformingResName);
                signalConfig.setBeamformingBinPath(Util.getResourceDir(signalConfig.getContext()) + File.separator + beamformingResName);
            }
        }

        String aecResName = config.getAecResource();
        if (TextUtils.isEmpty(aecResName)) {
            Log.w(TAG, "aecResource not found !!");
            Log.w(TAG, "setAecBinPath OFF");
            signalConfig.setAecBinPath("OFF");
        } else {
            if (aecResName.startsWith("/")) {
                signalConfig.setAecBinPath(aecResName);
            } else {
                assets.add(aecResName);
                signalConfig.setAecBinPath(Util.getResourceDir(signalConfig.getContext()) + File.separator + aecResName);
            }
        }

        // The asset array holds only the relative names, in wakeup, beamforming, AEC order; empty
        // and absolute names are left out.
        signalConfig.setMicType(config.getMicType());
        signalConfig.setAssetsResNames(assets.toArray(new String[assets.size()]));
    }

    /**
     * A null intent leaves mParam as it was, so start then reuses the previous session's options.
     */
    private void parseIntent(AILocalSignalAndWakeupIntent intent) {
        if (intent == null) {
            Log.e(TAG, "AILocalSignalAndWakeupIntent is null !");
            return;
        }

        Log.d(TAG, "AILocalSignalAndWakeupIntent " + intent);

        mParam.setSaveAudioFilePath(intent.getSaveAudioFilePath());
        mParam.setUseCustomFeed(intent.isUseCustomFeed());
        mParam.setDumpAudioPath(intent.getDumpWakeupAudioPath());
        mParam.setDumpTime(intent.getDumpWakeupTime());
    }

    /**
     * Parsing comes first because the processor takes mParam as its start parameters.
     */
    public void start(AILocalSignalAndWakeupIntent intent) {
        parseIntent(intent);

        if (mFespxProcessor != null) {
            mFespxProcessor.start(mParam);
        }
    }

    /**
     * @return 唤醒引擎中key对应的值，引擎不存在时返回-1
     */
    public int getValueOf(String key) {
        if (mFespxProcessor != null) {
            return mFespxProcessor.getValueOf(key);
        }
        return -1;
    }

    /**
     * 动态设置唤醒词、阈值和major，三个数组长度须一致
     */
    public void setDynamicParam(String[] words, float[] thresh, int[] major) {
        // Any null or empty array, or lengths that differ, returns without sending anything. For
        // words {a,b}, thresh {0.5,0.25} and major {1,0} the loops build
        // "words=a,b;thresh=0.500,0.250;major=1,0;", which is sent under the single key env.
        if ((words == null || words.length == 0) || (thresh == null || thresh.length == 0) || (major == null || major.length == 0)) {
            return;
        }

        if (words.length != thresh.length || words.length != major.length) {
            return;
        }

        StringBuffer envBuffer = new StringBuffer();
        envBuffer.append("words=");

        for (int i = 0; i < words.length; i++) {
            envBuffer.append(words[i]);
            if (i < words.length - 1)
                envBuffer.append(",");
        }
        envBuffer.append(";thresh=");

        for (int i = 0; i < thresh.length; i++) {
            // Locale.US keeps a period as the decimal separator whatever the device locale, and
            // %.3f rounds each threshold to three decimal places.
            envBuffer.append(String.format(Locale.US, "%.3f", thresh[i]));
            if (i < thresh.length - 1)
                envBuffer.append(",");
        }
        envBuffer.append(";major=");

        for (int i = 0; i < major.length; i++) {
            envBuffer.append(major[i]);
            if (i < major.length - 1)
                envBuffer.append(",");
        }
        envBuffer.append(";");

        Map<String, String> param = new HashMap<>();
        param.put("env", envBuffer.toString());

        setDynamicParam(param);
    }

    /**
     * 动态参数设置
     */
    public void setDynamicParam(Map<String, ?> dynamicParam) {
        if (dynamicParam == null || dynamicParam.isEmpty()) {
            Log.i(TAG, "setDynamicParam: dynamicParam isEmpty ");
            return;
        }

        JSONObject jsonObject = new JSONObject();

        // Each entry becomes one JSON field. A value that JSONObject rejects, such as a non-finite
        // double, is logged and skipped, and the remaining entries are still sent.
        for (String key : dynamicParam.keySet()) {
            Object value = dynamicParam.get(key);
            try {
                jsonObject.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "setDynamicParam " + e);
            }
        }

        String paramStr = jsonObject.toString();
        // Once the processor has been released, the JSON is still built but nothing is sent.
        if (mFespxProcessor != null) {
            Log.i(TAG, "setDynamicParam: " + paramStr);
            mFespxProcessor.set(paramStr);
        }
    }

    /**
     * 获取DriveMode，引擎不存在时返回-1
     */
    public synchronized int getDriveMode() {
        if (mFespxProcessor != null) {
            return mFespxProcessor.getDriveMode();
        } else {
            return -1;
        }
    }

    public void stop() {
        if (mFespxProcessor != null) {
            mFespxProcessor.stop();
        }
    }

    /**
     * After this the null checks make start, stop, feedData and the setters do nothing, and the
     * getters return -1.
     */
    public synchronized void destroy() {
        if (mFespxProcessor != null) {
            mFespxProcessor.release();
            mFespxProcessor = null;
        }

        if (mSpeechListener != null) {
            // The caller's listener is detached first, so any callback still delivered through a
            // retained reference to the adapter goes nowhere.
            mSpeechListener.setListener(null);
            mSpeechListener = null;
        }

        mParam = null;
        signalConfig = null;
    }

    public void feedData(byte[] buffer, int offsetInBytes) {
        // Caller audio is dropped unless the last intent set useCustomFeed; after destroy clears
        // mParam, only the processor null check applies.
        if (mParam != null && !mParam.isUseCustomFeed()) {
            return;
        }
        if (mFespxProcessor != null) {
            mFespxProcessor.feedData(buffer, offsetInBytes);
        }
    }

    /**
     * Adapter between the processor's SpeechListener callbacks and the caller's listener. Each
     * forwarding method checks for a null caller listener. Beginning and end of speech, RMS
     * changes, recorder stop, events and not-one-shot notices are ignored.
     */
    private class SpeechListenerImpl implements SpeechListener {

        AILocalSignalAndWakeupListener mListener;

        public SpeechListenerImpl(AILocalSignalAndWakeupListener mListener) {
            this.mListener = mListener;
        }

        public void setListener(AILocalSignalAndWakeupListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onReadyForSpeech() {
            if (mListener != null) {
                mListener.onReadyForSpeech();
            }
        }


        @Override
        public void onError(AIError error) {
            if (mListener != null) {
                mListener.onError(error);
            }
        }

        @Override
        public void onInit(int status) {
            if (mListener != null) {
                mListener.onInit(status);
            }
        }

        @Override
        public void onRmsChanged(float rmsdB) {

        }

        @Override
        public void onDoaResult(int result) {
            if (mListener != null) {
                mListener.onDoaResult(result);
            }
        }

        @Override
        public void onResults(AIResult results) {
            // Only result type 0 is treated as a wakeup. The result object's text must parse as
            // JSON with confidence and wakeupWord fields; otherwise the exception is printed and
            // the caller gets no callback.
            if (results.getResultType() == 0) {
                if (mListener != null) {
                    try {
                        JSONObject info =
                                new JSONObject(results.getResultObject().toString());
                        mListener.onWakeup(info.getDouble("confidence"), info.getString("wakeupWord"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        @Override
        public void onRecorderStopped() {
        }

        @Override
        public void onEvent(int type, Map resultMap) {
        }

        @Override
        public void onRawDataReceived(byte[] buffer, int size) {
            if (mListener != null) {
                mListener.onRawDataReceived(buffer, size);
            }
        }

        @Override
        public void onResultDataReceived(byte[] buffer, int offset, int size) {
            if (mListener != null) {
                mListener.onResultDataReceived(buffer, offset, size);
            }
        }

        @Override
        public void onVprintCutDataReceived(int wakeupResult, byte[] buffer, int offset) {
            if (mListener != null) {
                mListener.onVprintCutDataReceived(wakeupResult, buffer, offset);
            }
        }

        @Override
        public void onNotOneShot() {

        }
    }
}
