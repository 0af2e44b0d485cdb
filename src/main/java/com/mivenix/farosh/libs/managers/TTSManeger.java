/*
 * Wraps a cloud text-to-speech SDK behind one lazily created instance. auth stores the caller's
 * TTSListener, builds the SDK config for the build type, registers a device id and initialises the
 * SDK. Only the SDK's success callback runs init, which fills the shared synthesis intent and
 * creates the engine. Until then mTTSEngine is null and speak, stop, pause, resume and release do
 * nothing. Engine callbacks reach the stored listener through AITTSListenerImpl.
 */
package com.mivenix.farosh.libs.managers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.quavador.AIError;
import com.quavador.DUILiteConfig;
import com.quavador.DUILiteSDK;
import com.quavador.export.config.AICloudTTSConfig;
import com.quavador.export.engines2.AICloudTTSEngine;
import com.quavador.export.intent.AICloudTTSIntent;
import com.quavador.export.listeners.AITTSListener;
import com.quavador.lite.QuavaDor;
import com.mivenix.farosh.BuildConfig;
import com.mivenix.farosh.libs.utils.PreferenceUtils;

import timber.log.Timber;

/**
 * TTS文本转语音播报
 */
public class TTSManeger {
    private final String TAG = TTSManeger.class.getSimpleName();

    private static TTSManeger instance;

    /**
     * Stays null until authorisation succeeds, and each engine call checks it first.
     */
    private AICloudTTSEngine mTTSEngine;

    private TTSListener listener;

    /**
     * A single intent is shared by every speak call, so the settings applied in init hold for all
     * utterances.
     */
    private AICloudTTSIntent mCloudTTSIntent = new AICloudTTSIntent();
    private TTSManeger() {
    }

    public static TTSManeger getInstance() {
        if (instance == null) {
            synchronized (TTSManeger.class) {
                if (instance == null) {
                    instance = new TTSManeger();
                }
            }
        }
        return instance;
    }

    public void auth(Context context, TTSListener ttsListener) {
        listener = ttsListener;

        final DUILiteConfig config;
        // Release builds use one credential set, and every other build type uses the other.
        if (BuildConfig.BUILD_TYPE.equals("release")) {
            config = new DUILiteConfig("YOUR_RELEASE_API_KEY", "YOUR_RELEASE_PRODUCT_ID", "YOUR_RELEASE_PRODUCT_KEY", "YOUR_RELEASE_PRODUCT_SECRET");
        } else {
            config = new DUILiteConfig("YOUR_DEBUG_API_KEY", "YOUR_DEBUG_PRODUCT_ID", "YOUR_DEBUG_PRODUCT_KEY", "YOUR_DEBUG_PRODUCT_SECRET");
        }
        Timber.d(TAG, "auth   config=" + config.toString());

        config.setAuthTimeout(5000);// 设置认证超时时间5000ms
        boolean m_openLog = BuildConfig.DEBUG;
        // 打开日志
        config.openLog();
        // 把DEVICE_ID传递给SDK
        QuavaDor.init(context);
        // The same id is passed both to QuavaDor and as an SDK extra parameter.
        String devId = getDeviceId(context);
        Log.d(TAG, "主动获取到的deviceID=" + devId);
        QuavaDor.addConfig("DEVICE_ID", devId);
        config.setExtraParameter("DEVICE_ID", devId);
        // SDK initialisation completes asynchronously. A failure is reported to the caller's
        // listener with an empty utterance id, the error info and the error code.
        DUILiteSDK.init(context.getApplicationContext(), config, new DUILiteSDK.InitListener() {
            @Override
            public void success() {
                Timber.d(TAG, "auth.success");
                init();
            }

            @Override
            public void error(String errorCode, String errorInfo) {
                Timber.d(TAG, "auth.error=%d      errorInfo=%s ", errorCode, errorInfo);
                if (listener != null) {
                    ttsListener.onError("", errorInfo, errorCode);
                }
            }
        });
    }

    @SuppressLint("MissingPermission")
    private String getDeviceId(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId = null;
        String telephonyId = null;
        try {
            telephonyId = tm != null ? tm.getDeviceId() : null;
        } catch (SecurityException e) {
            telephonyId = null;
        }
        if (!TextUtils.isEmpty(telephonyId)) {
            deviceId = telephonyId;
        } else {
            deviceId = Settings.System.getString(
                    ctx.getContentResolver(), "android_id");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = PreferenceUtils.getString(ctx,
                        "deviceId");
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = String.valueOf(System
                            .currentTimeMillis());
                    PreferenceUtils.putString(ctx, "deviceId",
                            deviceId);
                }

            }
        }

        return deviceId;
    }

    /**
     * Runs only from the auth success callback, which is why speak stays a no-op until
     * authorisation has finished.
     */
    private void init() {
        // 授权成功后，需要使用AICloudTTSEngine进行语音合成
        // 设置合成音频格式
        mCloudTTSIntent.setAudioType("mp3");
        // 设置audiotrack播放流为STREAM_MUSIC
        mCloudTTSIntent.setStreamType(3);
        // 设置真实播放模式
        mCloudTTSIntent.setRealBack(true);
        // 音频质量
        mCloudTTSIntent.setMp3Quality("high");
        // 设置合成的音频保存的路径
        mCloudTTSIntent.setSaveAudioPath(Environment.getExternalStorageDirectory() + "/tts");
        // 发音人，注册申请的发音人
        mCloudTTSIntent.setSpeaker("lucyfa");
        // 合成音频的音量
        mCloudTTSIntent.setVolume("100");
        // 合成音频的语速
        mCloudTTSIntent.setSpeed("1.0");
        // 创建云端合成引擎
        mTTSEngine = AICloudTTSEngine.createInstance();
        AICloudTTSConfig ttsConfig = new AICloudTTSConfig();
        // The engine reports through AITTSListenerImpl, and onInit there receives status 0 on
        // success.
        mTTSEngine.init(ttsConfig, new AITTSListenerImpl());
    }

    /**
     * Null or empty text is ignored, as is any call made before the engine exists. utteranceId is
     * passed through so later callbacks can be matched to this request.
     */
    public void speak(String text, String utteranceId) {
        if (mTTSEngine == null) return;
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (TextUtils.isEmpty(text)) return;
        mTTSEngine.speak(mCloudTTSIntent, text, utteranceId);
    }

    public void stop() {
        if (mTTSEngine != null) {
            mTTSEngine.stop();
        }
    }

    public void pause() {
        if (mTTSEngine != null) {
            mTTSEngine.pause();
        }
    }

    public void resume() {
        if (mTTSEngine != null) {
            mTTSEngine.resume();
        }
    }

    /**
     * Clearing the listener means engine callbacks that arrive after this point are not forwarded.
     */
    public void release() {
        if (mTTSEngine != null) {
            mTTSEngine.release();
        }
        if (listener != null) {
            listener = null;
        }
    }

    /**
     * Logs each engine callback and forwards it to the listener as it stands at call time, or
     * drops it when none is set.
     */
    private class AITTSListenerImpl implements AITTSListener {
        @Override
        public void onInit(int status) {
            Log.d(TAG, "onInit()");
            //status为0时则说明TTS的各种资源文件初始化成功
            if (listener != null) {
                listener.onInit(status);
            }
            if (status == 0) {
                Log.i(TAG, "初始化成功!");
            } else {
                Log.i(TAG, "初始化失败!");
            }
        }

        @Override
        public void onError(final String utteranceId, final AIError error) {
            Log.e(TAG, "onError: " + utteranceId + "," + error.toString());
            if (listener != null) {
                // Converts the numeric error id to a string to fit TTSListener.onError, the same
                // shape auth uses for its error code.
                listener.onError(utteranceId, error.getError(), String.valueOf(error.getErrId()));
            }
        }

        @Override
        public void onReady(final String utteranceId) {
            Log.e(TAG, "onReady: " + utteranceId +  Thread.currentThread().getName());
            if (listener != null) {
                // The engine's ready signal is reported to callers as onStart.
                listener.onStart(utteranceId);
            }
        }

        @Override
        public void onCompletion(final String utteranceId) {
            Log.e(TAG, "合成完成 onCompletion: " + utteranceId + Thread.currentThread().getName());
            if (listener != null) {
                listener.onCompletion(utteranceId);
            }
        }

        @Override
        public void onProgress(final int currentTime, final int totalTime, final boolean isRefTextTTSFinished) {
            Log.e(TAG, "当前:" + currentTime + "ms, 总计:" + totalTime + "ms," + " 可信度:" + isRefTextTTSFinished);
            if (listener != null) {
                listener.onProgress(currentTime, totalTime, isRefTextTTSFinished);
            }
        }
    }

    /**
     * Implemented by callers of auth. onError carries both authorisation failures, which have an
     * empty utteranceId, and synthesis errors, which carry the request's id.
     */
    public interface TTSListener {
        /**
         * 初始化
         * @param status
         */
        void onInit(final int status);

        /**
         * 错误时
         * @param utteranceId
         * @param error
         * @param errorId
         */
        void onError(final String utteranceId, final String error, final String errorId);

        /**
         * 开始合成时，可以在这里更新UI等
         * @param utteranceId
         */
        void onStart(final String utteranceId);

        /**
         * 合成结束时
         * @param utteranceId
         */
        void onCompletion(final String utteranceId);

        /**
         * 合成进度
         * @param currentTime
         * @param totalTime
         * @param isRefTextTTSFinished
         */
        void onProgress(final int currentTime, final int totalTime, final boolean isRefTextTTSFinished);
    }
}
