/*
 * Streams audio to a speech recognition gateway over an OkHttp WebSocket and hands the gateway's
 * JSON replies to an AsrRtListener. start stops any earlier session and connects, feed sends audio
 * bytes while started, changeTransferLanguage closes the socket and reconnects with the new
 * language, and stop ends everything. Each connect builds a fresh URL and signed request, and the
 * socket callbacks clear the socket field when it closes or fails. A failure of the current socket
 * starts a three-second timer that calls restart until a socket opens, the engine stops, or the
 * counted retries run out.
 */
package com.mivenix.farosh.services.asr;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivenix.farosh.BuildConfig;
import com.mivenix.farosh.libs.Environment;
import com.mivenix.farosh.libs.RedPlum;
import com.mivenix.farosh.libs.utils.FaroshUtils;
import com.mivenix.farosh.models.TransferResult;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public final class RtEngine {

    private static final String TAG = "RtEngine";

    /**
     * Close reasons sent with code 1000: this one for ordinary closes, the next one when the
     * language changes.
     */
    public static final String NORMAL_STOP_TYPE = "normal_stop";
    public static final String CHANGE_LANGUAGE_TYPE = "change_language";

    public static final String LANGUAGE_ZH = "zh";
    public static final String LANGUAGE_EN = "en";

    /**
     * The setting (system property) holding the recognition gateway's address; unset, it is
     * {@link #DEFAULT_GATEWAY}.
     */
    public static final String GATEWAY_PROPERTY = "farosh.asr.gateway";
    public static final String DEFAULT_GATEWAY = "https://asr-gateway.example";

    /**
     * Upper bound for counted reconnects. onMessage resets the count, so only failures with no
     * reply in between use it up.
     */
    private static final int RETRY_COUNT = 6;

    private OkHttpClient httpClient;
    private Gson gson;
    /**
     * Volatile because OkHttp's listener threads clear it while other threads read it. The writes
     * that clear it also hold mReentrantLock, so they cannot interleave with a send in feed.
     */
    private volatile WebSocket webSocket;
    private ReentrantLock mReentrantLock = new ReentrantLock();
    private HttpUrl httpUrl;
    /**
     * Set by newConnect and cleared by stop. feed sends only while it is true, and onFailure
     * schedules no reconnect once it is false.
     */
    private boolean started;
    private AsrRtListener asrRtListener;
    /**
     * True from onOpen until the socket closes or fails. restart returns early while it is true.
     */
    private boolean isWsConnected;

    private String deviceId;
    private String deviceModel;
    private long userId;
    private long recordId;
    private int directOut;
    private String language;
    /**
     * Time base for the elapsed-milliseconds path segment in buildUrl.
     */
    private long startTime;
    /**
     * Wall-clock millis of the last newConnect that went through. Zero lets the next call through.
     */
    private long lastConnectTime;
    /**
     * Reconnect timer created in onFailure. It is disposed on open, on stop, when restart gives
     * up, and before a new timer replaces it.
     */
    private Disposable disposable;
    private RedPlum redPlum;
    private String objectId;
    private String form;

    /**
     * Counted reconnects since the last text message. onMessage sets it back to zero.
     */
    private int retryCount;

    /**
     * Base constructor used by the others. It leaves deviceModel, redPlum, objectId and form null,
     * so no tracking calls are made and audioType falls back to wav.
     */
    RtEngine(String deviceId, long userId, long recordId, int directOut, String language, OkHttpClient httpClient) {
        this.deviceId = deviceId;
        this.userId = userId;
        this.recordId = recordId;
        this.directOut = directOut;
        this.language = language;
        this.httpClient = httpClient;
        gson = new Gson();
    }

    RtEngine(String deviceModel, String deviceId, long userId, long recordId, String objectId, int directOut,
                    String language, OkHttpClient httpClient, Environment environment) {
        this(deviceId, userId, recordId, directOut, language, httpClient);
        this.deviceModel = deviceModel;
        // environment must be non-null, since redPlum() is called on it directly.
        this.redPlum = environment.redPlum();
        this.objectId = objectId;
    }

    RtEngine(String deviceModel, String deviceId, long userId, long recordId, String objectId, int directOut,
                    String language, OkHttpClient httpClient, Environment environment, String form) {
        this(deviceId, userId, recordId, directOut, language, httpClient);
        this.deviceModel = deviceModel;
        this.redPlum = environment.redPlum();
        this.objectId = objectId;
        this.form = form;
    }

    /**
     * Sends length bytes from the start of buffer as one binary frame, so length must not exceed
     * buffer.length. Calls made before start, after stop or while no socket exists are dropped,
     * not kept by the engine.
     */
    public void feed(byte[] buffer, int length) {
        mReentrantLock.lock();
        try {
            if (started && webSocket != null && buffer != null) {
                Timber.i("feed::" + length);
                webSocket.send(ByteString.of(buffer, 0, length));
            }
        } finally {
            mReentrantLock.unlock();
        }
    }

    public void start(AsrRtListener asrRtListener, long startTime) {
        // Ends an earlier session's timer and socket before the new listener and start time are
        // set.
        stop();
        this.asrRtListener = asrRtListener;
        this.startTime = startTime;
        // A new session always connects, even right after the last connect.
        lastConnectTime = 0;
        newConnect();
    }

    /**
     * Runs on each timer tick from onFailure with that failure's response. It closes whatever
     * socket exists and connects again unless a socket has opened meanwhile.
     */
    private void restart(Response failresponse) {
        closeWebSocket();
        if (isWsConnected) {
            return;
        }

        // Without a response or on 509 the connection is retried without counting attempts
        if (failresponse == null || failresponse.code() == 509) {
            newConnect();
        } else {
            // With retryCount 0 through 5 a connect is attempted and the count rises, so at most
            // six counted attempts run. At 6, or once stopped, the listener gets onRestartFailure
            // and the timer ends.
            if (retryCount < RETRY_COUNT && started) {
                newConnect();
                retryCount++;
            } else {
                if (asrRtListener != null) {
                    asrRtListener.onRestartFailure();
                }

                if (disposable != null) {
                    disposable.dispose();
                }
            }
        }
    }

    /**
     * Throttled: a call within 1000 ms of the last one is dropped.
     */
    private void newConnect() {
        if (System.currentTimeMillis() - lastConnectTime < 1000) {
            return;
        }
        lastConnectTime = System.currentTimeMillis();

        // Set before connecting, so feed can send into the new socket at once and that socket's
        // onFailure is not ignored.
        started = true;

        // Rebuilt on every connect, so language and the elapsed-time segment reflect this call.
        // buildRequest reads httpUrl, so it must run after this line.
        httpUrl = buildUrl(deviceId, userId, recordId, directOut, language);
        Request httpRequest = buildRequest();

        if (BuildConfig.DEBUG) {
            Log.d(TAG, "http url: " + httpRequest.url().toString());
        }

        // Once the field is replaced, the old socket's onClosed and onFailure no longer match the
        // current socket and return early.
        closeWebSocket();

        // Audio fed before the socket is open is queued by it and sent once connected.
        webSocket = httpClient.newWebSocket(httpRequest, webSocketListener);

        // Tracking runs only when an Environment supplied redPlum, and only for directOut 1 or 0.
        // Other directOut values are not tracked.
        if (redPlum != null) {
            if (directOut == 1) {
                redPlum.trackTranslateSpeechRecog(recordId, objectId, language);
            } else if (directOut == 0) {
                redPlum.trackRecordSpeechRecog(recordId, objectId, language);
            }
        }
    }

    /**
     * The language field is updated before reconnecting so that buildUrl picks it up. The
     * language-change tracking call is made only when directOut is 1.
     */
    public void changeTransferLanguage(String language) {
        if (redPlum != null && directOut == 1) {
            redPlum.trackOnlineTranslateFromChg(language);
        }
        this.language = language;
        mReentrantLock.lock();
        try {
            if (webSocket != null) {
                // Same close sequence as closeWebSocket: an empty binary frame, then code 1000,
                // here with the change_language reason.
                webSocket.send(ByteString.of(("").getBytes()));
                webSocket.close(1000, CHANGE_LANGUAGE_TYPE);
            }
        } finally {
            mReentrantLock.unlock();
        }

        // The new language always reconnects, even right after the last connect.
        lastConnectTime = 0;
        newConnect();
    }

    /**
     * Clears started and ends the reconnect timer, so a stopped engine never reconnects.
     */
    public void stop() {
        started = false;
        if (disposable != null) {
            disposable.dispose();
        }
        closeWebSocket();
    }

    /**
     * Only closes the socket; the field itself is cleared later by onClosed or onFailure.
     */
    private void closeWebSocket() {
        // Read once: the socket's own close callback may clear the field meanwhile.
        final WebSocket socket = webSocket;
        if (null != socket) {
            socket.send(ByteString.of(("").getBytes()));
            socket.close(1000, NORMAL_STOP_TYPE);
        }
    }

    /**
     * Takes scheme, host and port from the gateway setting, and form and deviceModel from fields.
     * For example, with deviceId d1, userId 7, recordId 42, and startTime 10000 at time 13500, the
     * path is asr/ws/d1/7/42/3500.
     */
    private HttpUrl buildUrl(String deviceId, long userId, long recordId, int directOut, String language) {
        String useForm;
        if (TextUtils.isEmpty(form)) {
            useForm = "wav";
        } else {
            useForm = form;
        }
        // Only scheme, host and port are used from this value; any path it has is dropped.
        Uri uri = Uri.parse(System.getProperty(GATEWAY_PROPERTY, DEFAULT_GATEWAY));

        String deltaTime = String.valueOf(System.currentTimeMillis() - startTime);

        HttpUrl.Builder httpUrlBuilder = new HttpUrl.Builder();
        // A gateway without an explicit port gets its scheme's default, such as 443 for https.
        // addPathSegments splits on slashes, so a deviceId containing '/' becomes several
        // segments.
        httpUrlBuilder.scheme(uri.getScheme())
                .host(uri.getHost())
                .port(uri.getPort() != -1 ? uri.getPort() : HttpUrl.defaultPort(uri.getScheme()))
                .addPathSegments("asr/ws")
                .addPathSegments(deviceId)
                .addPathSegments(String.valueOf(userId))
                .addPathSegments(String.valueOf(recordId))
                .addPathSegments(deltaTime)
                .addQueryParameter("directOut", String.valueOf(directOut))
                .addQueryParameter("audioType", useForm)
                .addQueryParameter("sampleRate", "16000")
                .addQueryParameter("sampleBytes", "2")
                .addQueryParameter("channel", "1")
                .addQueryParameter("deviceModel", deviceModel)
                .addQueryParameter("requestSourceType", "2")
        ;

        Timber.i("changeTransferLanguage=" + language);

        // With no language, the request carries no language parameter at all.
        if (!TextUtils.isEmpty(language)) {
            httpUrlBuilder.addQueryParameter("language", language);
        }

        return httpUrlBuilder.build();
    }

    /**
     * Copies httpUrl and adds a seconds timestamp and the signa value. httpUrl must already have
     * been set by buildUrl.
     */
    private Request buildRequest() {
        String signa = null;
        try {
            // signa is derived from the user id and this fixed string. If the call throws, the
            // exception is printed and signa stays null.
            signa = FaroshUtils.mivenixTransferEncrypt(String.valueOf(userId),
                    "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqebjE6dcgJErkfp9tBzGWw1nW5rakDeXoqh1HFFgxsGOrOWF3K3/FogMl2/QY3GmwY/q0sj367DFqTVjVz4+uhio6flPpDPcGPRgFkWpCyzGl/lzqTAwtPFatY+p8IPsCF1JsN/8yVjGfjC+tGpnhgjHMHFC7bT4oCJUnuV46S8eFvT3B2ddbkZ2/r+Pe7bZTQWTo5nO2NkikeM+IFgPPMhrcEhG/EwU01KxsDVIneYVVmK7jAZn3fvxWMy3ew2CFst/26PF8aNnO6lLKxz9VvWsdlw7/l046DwIpNncPdIVcSHbPRaWHYK9CucSt5dAvLTt6q5gsFQhw0xpGBlDmQIDAQAB");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ts is seconds since the epoch cast to int; for example, 1700000000123 ms gives
        // 1700000000.
        HttpUrl.Builder httpUrlBuilder = httpUrl.newBuilder()
                .addQueryParameter("ts", String.valueOf((int) (System.currentTimeMillis() / 1000)))
                .addQueryParameter("signa", signa);

        return new Request.Builder()
                .url(httpUrlBuilder.build())
                .build();
    }

    /**
     * Callbacks run on OkHttp's threads. onClosed and onFailure first check that the reporting
     * socket is still the current one.
     */
    private WebSocketListener webSocketListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            // Marks the link as up and disposes any pending reconnect timer, which ends the retry
            // loop.
            isWsConnected = true;
            if (disposable != null) {
                disposable.dispose();
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            // Any text reply, even an empty one, starts the counted retries over.
            retryCount = 0;

            Timber.i("onMessage: " + text);

            if (TextUtils.isEmpty(text)) return;

            try {
                JSONObject jo = new JSONObject(text);
                // getString throws JSONException when code is missing, and the catch below logs
                // and drops it.
                String code = jo.getString("code");
                Timber.i("onMessage::code=" + code);
                // Code 0 is accepted and ignored, as is any code other than 0, 8 and 9.
                if (TextUtils.equals(code, "0")) {

                } else if (TextUtils.equals(code, "8")) { // 一句话识别结果
                    Timber.i("onMessage=result=" + jo.getString("data"));
                    Type type = new TypeToken<TransferResult>() {}.getType();
                    TransferResult result = gson.fromJson(jo.getString("data"), type);
                    asrRtListener.onProgress(result);
                    // When the parsed result has empty text, a non-empty var string from the same
                    // data object also goes to onProgress(String), so both overloads can fire for
                    // one message.
                    if (TextUtils.isEmpty(result.text)) {
                        JSONObject data = jo.optJSONObject("data");
                        if (data != null) {
                            if (!TextUtils.isEmpty(data.optString("var"))) {
                                asrRtListener.onProgress(data.optString("var"));
                            }
                        }
                    }
                } else if (TextUtils.equals(code, "9")) { // 语音结束
                    Type type = new TypeToken<TransferResult>() {}.getType();
                    TransferResult result = gson.fromJson(jo.getString("data"), type);
                    if (null != asrRtListener) {
                        asrRtListener.onStop(result);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed, " + code + ", " + reason);
            // A socket already replaced by a newer connection changes nothing.
            if (webSocket != RtEngine.this.webSocket) {
                return;
            }
            // Cleared under the lock, so a concurrent feed either sends before this or sees null.
            isWsConnected = false;
            mReentrantLock.lock();
            try {
                RtEngine.this.webSocket = null;
            } finally {
                mReentrantLock.unlock();
            }
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Log.e(TAG, "client onFailure：" + (response == null ? "" : response.code()), t);
            // Failures of replaced sockets, or after stop, start no reconnect.
            if (webSocket != RtEngine.this.webSocket || !started) {
                return;
            }
            isWsConnected = false;
            mReentrantLock.lock();
            try {
                RtEngine.this.webSocket = null;
            } finally {
                mReentrantLock.unlock();
            }

            // Keeps at most one reconnect timer alive.
            if (disposable != null) {
                disposable.dispose();
            }
            Timber.e("retryCount=" + retryCount);
            // The first tick comes after 3 s and then one every 3 s. The filter passes ticks 0 to
            // 599, so restart runs at most 600 times (about 30 minutes) unless onOpen, stop or a
            // give-up in restart disposes the timer first.
            if (!isWsConnected && retryCount <= RETRY_COUNT) {
                disposable = Observable.interval(3, 3, TimeUnit.SECONDS)
                        .filter(aLong -> aLong < 600)
                        .subscribe(aLong -> {
                            Timber.e("ghb ws reconnect--" + response);
                            restart(response);
                        });
            }
        }
    };
}
