/*
 * Runs on-device speech recognition followed by semantic parsing, or semantic parsing alone on
 * caller-supplied text, by driving a SemanticProcessor. init first checks that the native
 * libraries are valid. It then turns an AILocalSemanticConfig into VAD, ASR and semantic configs,
 * attaches the caller's listener to an inner adapter, and initializes the processor with those
 * configs. Each start call copies an AILocalSemanticIntent into the per-session parameter objects
 * before starting the processor. feedData forwards external audio only after a start has enabled
 * custom feed. destroy releases the processor and clears the configs, parameters and listener.
 */
package com.quavador.export.engines2;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.export.config.AILocalSemanticConfig;
import com.quavador.export.intent.AILocalSemanticIntent;
import com.quavador.export.listeners.AIASRListener;
import com.quavador.kernel.Asr;
import com.quavador.kernel.Semantic;
import com.quavador.kernel.Utils;
import com.quavador.kernel.Vad;
import com.quavador.lite.QuavaDor;
import com.quavador.lite.config.LocalAsrConfig;
import com.quavador.lite.config.LocalSemanticConfig;
import com.quavador.lite.config.LocalVadConfig;
import com.quavador.lite.param.LocalAsrParams;
import com.quavador.lite.param.LocalSemanticParams;
import com.quavador.lite.param.VadParams;
import com.quavador.lite.semantic.SemanticProcessor;
import com.quavador.lite.speech.SpeechListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AILocalSemanticEngine {

    public static final String TAG = "AILocalSemanticEngine";
    /**
     * Created with the engine and never replaced; init, start, feedData, stop, cancel and destroy
     * all forward to this one processor.
     */
    private SemanticProcessor mSemanticProcessor = new SemanticProcessor();

    /**
     * The three config objects are filled by parseConfig during init, but parseIntent also writes
     * pause time and custom-feed onto mVadConfig at every start.
     */
    private LocalVadConfig mVadConfig = new LocalVadConfig();
    private LocalAsrConfig mAsrConfig = new LocalAsrConfig();
    private LocalSemanticConfig mSemanticConfig = new LocalSemanticConfig();

    /**
     * Per-session parameters; parseIntent rewrites them at every start, and any field it does not
     * set keeps its value from earlier calls.
     */
    private LocalSemanticParams mSemanticParams = new LocalSemanticParams();
    private VadParams mVadParams = new VadParams();
    private LocalAsrParams mAsrParams = new LocalAsrParams();
    /**
     * Starts with no listener, so processor callbacks are dropped until init installs the caller's
     * listener.
     */
    private SpeechListenerImpl mSpeechListener = new SpeechListenerImpl(null);

    /**
     * Private, so instances come only from createInstance.
     */
    private AILocalSemanticEngine() {
    }

    public static AILocalSemanticEngine createInstance() {
        return new AILocalSemanticEngine();
    }


    /**
     * Returns true only when all four native library checks pass; a single failing check makes
     * init bail out.
     */
    private static boolean checkLibValid() {
        if (Asr.isAsrSoValid() && Vad.isSoValid() && Utils.isUtilsSoValid()
                && Semantic.isSemanticSoValid()) {
            return true;
        }
        return false;
    }

    /**
     * Stores the current wall-clock time in milliseconds on the ASR parameters; parseIntent never
     * sets this field, so the value is carried into the next start.
     */
    public void notifyWakeup(){
        mAsrParams.setWakeupTime(System.currentTimeMillis());
    }

    /**
     * If the library check fails, a non-null listener gets onInit(-1) followed by AIError 70991.
     * The config is then not parsed and the processor is not initialized.
     */
    public void init(AILocalSemanticConfig config, AIASRListener listener) {

        if (!checkLibValid()) {
            if (listener != null) {
                listener.onInit(-1);
                listener.onError(new AIError(70991, "so动态库加载失败"));
            }
            Log.e(TAG, "so动态库加载失败 !");
            return;
        }
        // Must run before mSemanticProcessor.init, because the processor receives the config
        // objects that parseConfig fills.
        parseConfig(config);
        mSpeechListener.setListener(listener);
        mSemanticProcessor.init(mSpeechListener, mAsrConfig, mVadConfig, mSemanticConfig);
    }

    private void parseConfig(AILocalSemanticConfig config) {
        // A null config only logs; the configs keep their defaults and init still goes on to
        // initialize the processor.
        if (config == null) {
            Log.e(TAG, "AILocalSemanticConfig is null !");
            return;
        }
        Log.d(TAG, "AILocalSemanticConfig "+ config);

        mSemanticConfig.setUseRefText(config.isUseRefText());
        mVadConfig.setVadEnable(!config.isUseRefText());
        // ASR and VAD enablement both follow config.isVadEnable().
        mAsrConfig.setVadEnable(config.isVadEnable());
        mVadConfig.setVadEnable(config.isVadEnable());

        // In ref-text mode no recognition resources are resolved; only the semantic and Lua
        // folders below are configured.
        if (!mSemanticConfig.isUseRefText()) {
            String vadResource = config.getVadResource();
            if (TextUtils.isEmpty(vadResource)) {
                Log.e(TAG, "vad res not found !!");
            } else {
                // A value starting with "/" is used as an absolute path as-is. Otherwise it is
                // treated as an asset name: it is recorded in the asset names and its path becomes
                // the resource dir plus the name, so "vad.bin" resolves to <resourceDir>/vad.bin.
                if (vadResource.startsWith("/")) {
                    mVadConfig.setResBinPath(vadResource);
                } else {
                    mVadConfig.setAssetsResNames(new String[]{vadResource});
                    mVadConfig.setResBinPath(
                            Util.getResourceDir(mVadConfig.getContext()) + File.separator
                                    + vadResource);
                }
            }

            // Collects only the relative acoustic and netbin names, which become the ASR asset
            // names at the end; if both are absolute or empty, an empty array is set.
            List<String> vadResList = new ArrayList<>();
            String acousticResources = config.getAcousticResources();
            if (TextUtils.isEmpty(acousticResources)) {
                Log.e(TAG, "acousticResources not found !!");

            } else {
                if (acousticResources.startsWith("/")) {
                    mAsrConfig.setResBinPath(acousticResources);
                } else {
                    vadResList.add(acousticResources);
                    mAsrConfig.setResBinPath(
                            Util.getResourceDir(mAsrConfig.getContext()) + File.separator
                                    + acousticResources);
                }
            }

            String netbinResource = config.getNetbinResource();
            if (TextUtils.isEmpty(netbinResource)) {
                Log.e(TAG, "netbinResource not found !!");

            } else {
                if (netbinResource.startsWith("/")) {
                    mAsrConfig.setNetBinPath(netbinResource);
                } else {
                    vadResList.add(netbinResource);
                    mAsrConfig.setNetBinPath(
                            Util.getResourceDir(mAsrConfig.getContext()) + File.separator
                                    + netbinResource);
                }
            }
            mAsrConfig.setAssetsResNames(vadResList.toArray(new String[vadResList.size()]));
        }

        // The same folder serves as both the semantic resource path and the vocab path.
        String semanticResourceFolder = config.getSemanticResourceFolder();
        if (TextUtils.isEmpty(semanticResourceFolder)) {
            Log.e(TAG, "semanticResourceFolder not found !!");

        } else {
            if (semanticResourceFolder.startsWith("/")) {
                mSemanticConfig.setResPath(semanticResourceFolder);
                mSemanticConfig.setVocabPath(semanticResourceFolder);
            } else {
                // Relative folders are resolved against QuavaDor's context, not the context held
                // by the config objects used for VAD and ASR.
                mSemanticConfig.setResPath(
                        Util.getResourceDir(QuavaDor.getContext()) + File.separator
                                + semanticResourceFolder);
                mSemanticConfig.setVocabPath(
                        Util.getResourceDir(QuavaDor.getContext()) + File.separator
                                + semanticResourceFolder);
            }

        }

        String semanticLuaFolder = config.getSemanticLuaFolder();
        if (TextUtils.isEmpty(semanticLuaFolder)) {
            Log.e(TAG, "semanticLuaFolder not found !!");

        } else {
            if (semanticLuaFolder.startsWith("/")) {
                mSemanticConfig.setLuaPath(semanticLuaFolder);
            } else {
                // Only a relative Lua folder is recorded as the resource folder name; an absolute
                // one sets just the Lua path.
                mSemanticConfig.setResFolderName(semanticLuaFolder);
                mSemanticConfig.setLuaPath(
                        Util.getResourceDir(QuavaDor.getContext()) + File.separator
                                + semanticLuaFolder);
            }
        }
    }

    public void startWithASR(AILocalSemanticIntent intent) {
        // A mode mismatch is only logged; the session still starts.
        if (mSemanticConfig.isUseRefText()) {
            Log.e(TAG, "isUseRefText is true, but call startWithASR()");
        }
        // Parameters must be updated before start; a null intent leaves the previous session's
        // parameters in place.
        parseIntent(intent);
        if (mSemanticProcessor != null) {
            mSemanticProcessor.start(mAsrParams, mVadParams, mSemanticParams);
        }
    }

    public void startWithText(String refText) {
        if (!mSemanticConfig.isUseRefText()) {
            Log.e(TAG, "isUseRefText is false, but call startWithText()");
        }
        // Builds a default intent with custom feed on, so the ASR, VAD config and semantic
        // parameters all mark input as caller-fed. The other fields take the intent's defaults.
        AILocalSemanticIntent intent = new AILocalSemanticIntent();
        intent.setUseCustomFeed(true);
        parseIntent(intent);
        // Set after parseIntent, which never touches the reference text.
        mSemanticParams.setRefText(refText);
        if (mSemanticProcessor != null) {
            mSemanticProcessor.start(mAsrParams, mVadParams, mSemanticParams);
        }
    }

    private void parseIntent(AILocalSemanticIntent intent) {
        if (intent == null) {
            Log.e(TAG, "AILocalSemanticIntent is null !");
            return;
        }
        Log.d(TAG, "AILocalSemanticIntent "+ intent);

        mAsrParams.setOneShotIntervalTime(intent.getIntervalTimeThresh());
        mAsrParams.setUseOneShotFunction(intent.isUseOneShot());
        mAsrParams.setUseConf(intent.isUseConf());
        mAsrParams.setUseXbnfRec(intent.isUseXbnfRec());
        mAsrParams.setUsePinyin(intent.isUsePinyin());
        mAsrParams.setSaveAudioPath(intent.getSaveAudioPath());
        mAsrParams.setNoSpeechTimeout(intent.getNoSpeechTimeOut());
        mVadParams.setNoSpeechTimeout(intent.getNoSpeechTimeOut());

        mAsrParams.setMaxSpeechTimeS(intent.getMaxSpeechTimeS());
        mVadParams.setMaxSpeechTimeS(intent.getMaxSpeechTimeS());

        mVadConfig.setPauseTime(intent.getPauseTime());
        mVadParams.setPauseTime(intent.getPauseTime());

        mAsrParams.setFespxEngine(intent.getFespxEngine());

        mAsrParams.setUseCustomFeed(intent.isUseCustomFeed());
        mVadConfig.setUseCustomFeed(intent.isUseCustomFeed());
        mSemanticParams.setUseCustomFeed(intent.isUseCustomFeed());

    }

    public void feedData(byte[] data, int len) {
        // external audio is only accepted when custom feed is enabled
        if (mAsrParams != null && !mAsrParams.isUseCustomFeed()) {
            return;
        }
        if (mSemanticProcessor != null) {
            mSemanticProcessor.feedData(data, len);
        }
    }


    public void stop() {
        if (mSemanticProcessor != null) {
            mSemanticProcessor.stop();
        }
    }

    public void cancel() {
        if (mSemanticProcessor != null) {
            mSemanticProcessor.cancel();
        }
    }

    /**
     * The processor is released first, then the adapter loses its listener so later callbacks are
     * dropped. mSemanticProcessor itself is not set to null.
     */
    public void destroy() {
        if (mSemanticProcessor != null) {
            mSemanticProcessor.release();
        }

        if (mSpeechListener != null) {
            mSpeechListener.setListener(null);
            mSpeechListener = null;
        }

        if (mSemanticConfig != null) {
            mSemanticConfig = null;
        }
        if (mSemanticParams != null) {
            mSemanticParams = null;
        }

        if (mVadConfig != null) {
            mVadConfig = null;
        }

        if (mVadParams != null) {
            mVadParams = null;
        }

        if (mAsrConfig != null) {
            mAsrConfig = null;
        }

        if (mAsrParams != null) {
            mAsrParams = null;
        }
    }

    /**
     * Adapts processor callbacks to the caller's AIASRListener, forwarding each one only while a
     * listener is set. Recorder-stopped, voiceprint-cut, generic event and DOA callbacks are not
     * forwarded.
     */
    private class SpeechListenerImpl implements SpeechListener {

        AIASRListener mListener;

        public SpeechListenerImpl(AIASRListener listener) {
            this.mListener = listener;
        }

        /**
         * Called by init to attach the caller's listener and by destroy to detach it.
         */
        public void setListener(AIASRListener listener) {
            this.mListener = listener;
        }

        @Override
        public void onInit(int status) {
            if (mListener != null) {
                mListener.onInit(status);
            }
        }


        @Override
        public void onBeginningOfSpeech() {
            if (mListener != null) {
                mListener.onBeginningOfSpeech();
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (mListener != null) {
                mListener.onEndOfSpeech();
            }
        }

        @Override
        public void onReadyForSpeech() {
            if (mListener != null) {
                mListener.onReadyForSpeech();
            }
        }

        @Override
        public void onRecorderStopped() {

        }

        @Override
        public void onRawDataReceived(byte[] bytes, int length) {

            if (mListener != null) {
                mListener.onRawDataReceived(bytes, length);
            }
        }

        @Override
        public void onResultDataReceived(byte[] bytes, int confidence, int rspType) {
            if (mListener != null) {
                mListener.onResultDataReceived(bytes, confidence);
            }
        }

        @Override
        public void onVprintCutDataReceived(int confidence, byte[] bytes, int rspType) {

        }

        @Override
        public void onError(AIError error) {
            if (mListener != null) {
                mListener.onError(error);
            }
        }


        @Override
        public void onRmsChanged(float rmsdB) {
            if (mListener != null) {
                mListener.onRmsChanged(rmsdB);
            }
        }

        @Override
        public void onEvent(int type, Map params) {

        }

        @Override
        public void onResults(AIResult result) {
            if (mListener != null) {
                mListener.onResults(result);
            }
        }

        @Override
        public void onNotOneShot() {
            if (mListener != null) {
                mListener.onNotOneShot();
            }
        }

        @Override
        public void onDoaResult(int doa) {

        }
    }

}
