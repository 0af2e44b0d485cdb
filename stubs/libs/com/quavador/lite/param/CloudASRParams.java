// Stand-in for the unserved speech SDK: start parameters of the cloud recognition kernel. The
// server address comes from the system property "quavador.cloud.asr.server", which points at this
// machine by default.
package com.quavador.lite.param;

import com.quavador.common.JSONUtil;

import org.json.JSONObject;

public class CloudASRParams extends SpeechParams {
    public static final String SERVER_PROPERTY = "quavador.cloud.asr.server";
    public static final String DEFAULT_SERVER = "ws://127.0.0.1:9009/runtime/v2/recognize";
    /** Audio sent as Ogg/Opus pages (saved as .ogg). */
    public static final int AUDIO_TYPE_OGG = 1;
    /** Audio sent as raw 16 kHz 16-bit mono PCM (saved as .wav). */
    public static final int AUDIO_TYPE_WAV = 2;

    private String server;
    private String res = "comm";
    private String productId;
    private String deviceName;
    private String requestId;
    private String saveAudioPath;
    private int audioType = AUDIO_TYPE_OGG;
    private boolean enableRealTimeFeedBack;

    public String getServer() {
        return server != null ? server : System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getRes() {
        return res;
    }

    public void setRes(String res) {
        this.res = res;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public String getSaveAudioPath() {
        return saveAudioPath;
    }

    public void setSaveAudioPath(String saveAudioPath) {
        this.saveAudioPath = saveAudioPath;
    }

    public int getAudioType() {
        return audioType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public boolean isEnableRealTimeFeedBack() {
        return enableRealTimeFeedBack;
    }

    public void setEnableRealTimeFeedBack(boolean enableRealTimeFeedBack) {
        this.enableRealTimeFeedBack = enableRealTimeFeedBack;
    }

    /** The start text: {"context":{productId,deviceName},"request":{requestId,audio,asr}}. */
    @Override
    public JSONObject toJSON() {
        JSONObject context = new JSONObject();
        JSONUtil.putQuietly(context, "productId", productId);
        JSONUtil.putQuietly(context, "deviceName", deviceName);
        JSONObject audio = new JSONObject();
        JSONUtil.putQuietly(audio, "audioType", audioType == AUDIO_TYPE_WAV ? "wav" : "ogg");
        JSONUtil.putQuietly(audio, "sampleRate", 16000);
        JSONUtil.putQuietly(audio, "channel", 1);
        JSONUtil.putQuietly(audio, "sampleBytes", 2);
        JSONObject asr = new JSONObject();
        JSONUtil.putQuietly(asr, "res", res);
        JSONUtil.putQuietly(asr, "enableRealTimeFeedback", enableRealTimeFeedBack);
        JSONObject request = new JSONObject();
        JSONUtil.putQuietly(request, "requestId", requestId);
        JSONUtil.putQuietly(request, "audio", audio);
        JSONUtil.putQuietly(request, "asr", asr);
        JSONObject json = new JSONObject();
        JSONUtil.putQuietly(json, "context", context);
        JSONUtil.putQuietly(json, "request", request);
        return json;
    }
}
