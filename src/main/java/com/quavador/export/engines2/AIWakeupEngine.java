/*
 * Exposes wake word detection by mapping the public AIWakeupConfig and AIWakeupIntent into the
 * lower layer's WakeupConfig and WakeupParams and delegating to a WakeupProcessor. init checks the
 * native libraries, maps the config and hands the processor a private listener adapter. start maps
 * the intent into params and then starts the processor, so feedData follows the params of the most
 * recent start. The adapter forwards some processor callbacks to the caller's AIWakeupListener and
 * turns type 0 results into onWakeup calls.
 */
package com.quavador.export.engines2;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.export.config.AIWakeupConfig;
import com.quavador.export.intent.AIWakeupIntent;
import com.quavador.export.listeners.AIWakeupListener;
import com.quavador.kernel.Utils;
import com.quavador.kernel.Wakeup;
import com.quavador.lite.QuavaDor;
import com.quavador.lite.config.WakeupConfig;
import com.quavador.lite.param.WakeupParams;
import com.quavador.lite.speech.SpeechListener;
import com.quavador.lite.wakeup.WakeupProcessor;

import java.io.File;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音唤醒
 *
 */
public class AIWakeupEngine {
    private final String TAG = "AIWakeupEngine";
    private WakeupConfig mConfig;
    private WakeupParams mParam;
    private WakeupProcessor mWakeupProcessor;
    /**
     * Created with no listener; init attaches the caller's listener and destroy detaches it, while
     * the same adapter instance is passed to the processor on each init.
     */
    private SpeechListenerImpl mSpeechListenerImpl;

    private AIWakeupEngine() {
        mConfig = new WakeupConfig();
        mParam = new WakeupParams();
        mWakeupProcessor = new WakeupProcessor();
        mSpeechListenerImpl = new SpeechListenerImpl(null);
    }

    public static AIWakeupEngine createInstance() {
        return new AIWakeupEngine();
    }

    private static boolean checkLibValid() {
        // Both the wakeup and the utils native libraries must be loaded; if either is missing,
        // init reports onInit(-1) and an error and does nothing else.
        return Wakeup.isWakeupSoValid() && Utils.isUtilsSoValid();
    }

    /**
     * 初始化AIWakeupEngine
     *
     * @param config   唤醒配置
     * @param listener AIWakeupListener
     */
    public void init(AIWakeupConfig config, AIWakeupListener listener) {
        if (!checkLibValid()) {
            if (listener != null) {
                listener.onInit(-1);
                listener.onError(new AIError(70991, "so动态库加载失败"));
            }
            Log.e(TAG, "so动态库加载失败 !");
            return;
        }

        // A null config or an empty resource name is only logged, and init still initialises the
        // processor with whatever mConfig already holds.
        parseConfig(config);

        mSpeechListenerImpl.setListener(listener);
        mWakeupProcessor.init(mSpeechListenerImpl, mConfig);
    }

    private void parseConfig(AIWakeupConfig wakeupConfig) {
        if (wakeupConfig == null) {
            Log.e(TAG, "AIWakeupConfig is null !");
            return;
        }
        Log.d(TAG, "AIWakeupConfig " + wakeupConfig.toString());
        // The one-shot cache time goes into a static field shared by all engine instances, so the
        // last init wins; getOneShotCacheTime reads it back.
        QuavaDor.oneShotCacheTime = wakeupConfig.getOneShotCacheTime();
        // 资源名称
        String wakeupResource = wakeupConfig.getWakeupResource();

        if (TextUtils.isEmpty(wakeupResource)) {
            Log.e(TAG, "wakeupResource not found !!");
            return;
        }

        // An absolute path is used directly. Any other name is registered as an asset name, and
        // its location inside the resource directory becomes the bin path, e.g. "wakeup.bin" maps
        // to resDir plus File.separator plus "wakeup.bin".
        if (wakeupResource.startsWith("/")) {
            mConfig.setResBinPath(wakeupResource);
            return;
        }

        mConfig.setAssetsResNames(new String[]{wakeupResource});
        // resource dir
        String resDir = Util.getResourceDir(mConfig.getContext());
        // resource bin full path
        String resBinPath = resDir + File.separator + wakeupResource;
        mConfig.setResBinPath(resBinPath);
    }

    public static int getOneShotCacheTime() {
        return QuavaDor.oneShotCacheTime;
    }

    /**
     * 动态设置唤醒词修改唤醒阈值
     *
     * @param words 唤醒词 words={你在,你来}
     * @param thresh 修改的阈值，一定要和word的个数是一样的
     */
    public void setDynamicParam(String[] words, float[] thresh) {
        // Null or empty arrays, and word and threshold arrays of different lengths, are ignored
        // silently. For words {"a","b"} and thresh {0.5f, 0.25f} the built string is
        // words=a,b;thresh=0.500,0.250; which is then sent through setDynamicParam(String).
        if (words == null || words.length == 0 || thresh == null || thresh.length == 0)
            return;
        if (words.length == thresh.length) {
            StringBuffer envStr = new StringBuffer();
            envStr.append("words=");
            for (int i = 0; i < words.length; i++) {
                envStr.append(words[i]);
                if (i < (words.length - 1))
                    envStr.append(",");
            }
            envStr.append(";thresh=");
            String thresholdFormat = "%.3f";
            for (int i = 0; i < thresh.length; i++) {
                // Locale.US keeps the decimal separator a dot whatever the device locale, and %.3f
                // rounds each threshold to three decimals.
                envStr.append(String.format(Locale.US, thresholdFormat, thresh[i]));
                if (i < (thresh.length - 1))
                    envStr.append(",");
            }
            envStr.append(";");
            setDynamicParam(envStr.toString());
        }
    }

    public void setDynamicParam(String env) {
        if (TextUtils.isEmpty(env))
            return;

        // The env string is wrapped as {"env": env} and passed as JSON text to the processor's set
        // call.
        JSONObject json = new JSONObject();
        try {
            json.put("env", env);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (mWakeupProcessor != null)
            mWakeupProcessor.set(json.toString());
    }

    /**
     * 传入录音音频数据
     * @param buffer byte[] 音频数据
     * @param size buffer有效长度
     */
    public void feedData(byte[] buffer, int size) {
        // Fed data is dropped unless the params from the last start enabled custom feed.
        if (mParam != null && mParam.isUseCustomFeed() == false)
            return;

        if (mWakeupProcessor != null)
            mWakeupProcessor.feedData(buffer, size);
    }

    /**
     * 启动唤醒
     *
     * @param wakeupIntent 入参
     */
    public void start(AIWakeupIntent wakeupIntent) {
        // Params are mapped from the intent before starting; a null intent leaves the params from
        // the previous start in place.
        parseIntent(wakeupIntent);

        if (mWakeupProcessor != null)
            mWakeupProcessor.start(mParam);
    }

    private void parseIntent(AIWakeupIntent intent) {
        if (intent == null) {
            Log.d(TAG, "AIWakeupIntent is null !");
            return;
        }
        Log.d(TAG, "AIWakeupIntent " + intent.toString());
        // 自定义音频输入
        mParam.setUseCustomFeed(intent.isUseCustomFeed());
        // 是否启用one-shot
        mParam.setUseOneShotFunction(intent.isUseOneShot());
        // 是否支持连续拾音模式
        mParam.setContinuousAudio(intent.isInputContinuousAudio());
        // 唤醒词
        mParam.setWords(intent.getPinyin());
        // Vad设置
        mParam.setVad(intent.isVadEnable() ? 1 : 0);

        String thresh[] = null;
        // Thresholds are passed as three-decimal strings, e.g. 0.5f becomes "0.500"; a null or
        // empty array clears any threshold set by an earlier start.
        if (intent.getThreshold() != null && intent.getThreshold().length > 0) {
            thresh = new String[intent.getThreshold().length];
            for (int i = 0; i < intent.getThreshold().length; i++) {
                thresh[i] = String.format(Locale.US, "%.3f", intent.getThreshold()[i]);
            }
            mParam.setThreshold(thresh);
        } else
            mParam.setThreshold(null);
        // dcheck设置
        mParam.setDchecks(intent.getDcheck());
        // Dump音频相关
        mParam.setDumpAudioPath(intent.getDumpWakeupAudioPath());
        mParam.setDumpTime(intent.getDumpWakeupTime());
    }

    /**
     * 停止唤醒
     */
    public void stop() {
        if (mWakeupProcessor != null) {
            mWakeupProcessor.stop();
        }
    }

    /**
     * 销毁AIWakeupEngine
     */
    public void destroy() {
        if (mWakeupProcessor != null) {
            mWakeupProcessor.release();
        }

        // Detaching the listener makes the adapter drop any callback that arrives after destroy; a
        // later init attaches a new one.
        if (mSpeechListenerImpl != null) {
            mSpeechListenerImpl.setListener(null);
        }
    }

    /**
     * Adapter between the processor's SpeechListener and the public AIWakeupListener. Each
     * forwarding method checks mListener for null, and callbacks with empty bodies here are
     * dropped.
     */
    private class SpeechListenerImpl implements SpeechListener {

        AIWakeupListener mListener;

        public SpeechListenerImpl(AIWakeupListener listener) {
            mListener = listener;
        }

        public void setListener(AIWakeupListener listener) {
            mListener = listener;
        }

        @Override
        public void onInit(int status) {
            if (mListener != null) {
                mListener.onInit(status);
            }
        }

        @Override
        public void onBeginningOfSpeech() {
        }

        @Override
        public void onEndOfSpeech() {
        }

        @Override
        public void onReadyForSpeech() {
            Log.d(TAG, "onReadyForSpeech");
            if (mListener != null) {
                mListener.onReadyForSpeech();
            }
        }

        @Override
        public void onRecorderStopped() {
        }

        @Override
        public void onRmsChanged(float rmsdB) {
        }

        @Override
        public void onError(AIError error) {
            if (mListener != null) {
                mListener.onError(error);
            }
        }

        @Override
        public void onResults(AIResult result) {
            // Only result type 0 carries wake-up information; other result types are discarded.
            switch (result.getResultType()) {

                case 0:
                    // 唤醒信息收集
                    try {
                        JSONObject intermediateObject =
                                new JSONObject(result.getResultObject().toString());

                        String recordId = result.getRecordId();
                        // onWakeup fires only when both confidence and wakeupWord are present and
                        // non-null. A result object that fails to parse only prints its stack
                        // trace, and no callback is made.
                        if (!intermediateObject.isNull("confidence") &&
                                !intermediateObject.isNull("wakeupWord")) {
                            double confidence = intermediateObject.getDouble("confidence");
                            String wakeupWord = intermediateObject.getString("wakeupWord");
                            if (mListener != null) {
                                mListener.onWakeup(recordId, confidence, wakeupWord);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    // 不返回
            }
        }

        @Override
        public void onNotOneShot() {
        }

        @Override
        public void onRawDataReceived(byte[] buffer, int size) {
            if (mListener != null)
                mListener.onRawDataReceived(buffer, size);
        }

        @Override
        public void onResultDataReceived(byte[] buffer, int size, int final_flag) {
            // final_flag is not passed on; the public listener receives only the buffer and its
            // size.
            if (mListener != null)
                mListener.onResultDataReceived(buffer, size);
        }

        @Override
        public void onVprintCutDataReceived(int type, byte[] buffer, int buffSize) {
            if (mListener != null)
                mListener.onVprintCutDataReceived(type, buffer, buffSize);
        }

        @Override
        public void onEvent(int type, Map params) {
        }

        @Override
        public void onDoaResult(int angle) {
        }

    }

}
