/*
 * Runs cloud speech recognition on a message-driven kernel thread: run() dispatches numbered
 * messages for init, start, feed, stop, cancel, error and release. A start message builds a signed
 * websocket URL, sends the parameter JSON as the first text frame and starts a PcmToOgg encoder;
 * the encoder's callback sends each non-empty encoded buffer over the socket and writes it through
 * the file helper. Stop sends an empty binary frame to end the audio. Server text replies arrive
 * in onMessage, which joins text across partial results and forwards each one; the final result
 * also triggers latency logging and a cost record. Socket errors become AIError codes and are
 * posted back to the thread as message 8.
 */
package com.quavador.lite.asr;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.analysis.AnalysisProxy;
import com.quavador.common.AuthUtil;
import com.quavador.common.FileUtil;
import com.quavador.common.JSONResultParser;
import com.quavador.common.Log;
import com.quavador.common.PcmToOgg;
import com.quavador.kernel.Utils;
import com.quavador.lite.QuavaDor;
import com.quavador.lite.BaseKernel;
import com.quavador.lite.message.Message;
import com.quavador.lite.net.WSClientListener;
import com.quavador.lite.net.WebsocketClient;
import com.quavador.lite.param.CloudASRParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudAsrKernel extends BaseKernel implements WSClientListener {
    public static String TAG = "CloudAsrKernel";
    private AsrKernelListener mListener;
    private WebsocketClient mWebsocketClient;
    private CloudASRParams mParams;
    private PcmToOgg mPcmToOgg;
    /**
     * Built with the application context; a start message creates a file only when a save path is
     * set, but the encoder callback writes every sent buffer through this helper.
     */
    FileUtil mFileUtil = new FileUtil(QuavaDor.getContext());
    /**
     * Set by start and cleared by stop or cancel; the encoder callback drops buffers while it is
     * false, and volatile makes the change visible across threads.
     */
    private volatile boolean isStarted = false;
    private String mUrl;
    private String mInput;
    private long mFirstFeedTime;//客户端第一次往服务器端发数据的时间
    private long mStopTime;//客户端结束向服务器端发送数据时间
    private long mAsrFirstResultTime; //获取服务器端 第一条识别结果的时间
    private long mAsrLastResultTime;//获取服务器端 最后一条识别结果的时间
    /**
     * Start turns this from true to false; the encoder callback turns it back to true at most once
     * per session to record the first-feed time.
     */
    private AtomicBoolean firstFeedFlag = new AtomicBoolean(true);
    /**
     * Reset to false at each start so that only the first server reply of a session records
     * mAsrFirstResultTime.
     */
    private AtomicBoolean firstResultFlag = new AtomicBoolean(false);
    private String mRecordId;
    /**
     * Parser of the previous partial result, so the next reply can append its text to the
     * accumulated text; cleared at start and after a final result.
     */
    private JSONResultParser lastJsonParser;

    public CloudAsrKernel(AsrKernelListener listener) {
        super(TAG,listener);
        mListener = listener;
    }

    /**
     * Loops until a release message sets done, then calls innerRelease; a null message returns at
     * once without calling innerRelease.
     */
    @Override
    public void run() {
        super.run();
        boolean done = false;
        while (!done) {
            Message msg = waitMessage();
            if (msg == null) {
                return;
            }
            switch (msg.mId) {
                case 1: // init
                    // Init creates the websocket client and the encoder and reports code 0 to the
                    // listener.
                    mWebsocketClient = new WebsocketClient();
                    mPcmToOgg = new PcmToOgg();
                    mListener.onInit(0);
                    break;
                case 2: // start
                    mParams = (CloudASRParams) msg.mObject;
                    // Cleared so text from the previous session is not prepended to this session's
                    // results.
                    lastJsonParser = null;
                    mUrl = getUrl(mParams);
                    Log.d(TAG, "url: " + mUrl);
                    // The record id names the saved audio file, tags every result and error, and
                    // is sent as the request id.
                    mRecordId = Utils.get_recordid();
                    String audioFilePath = mParams.getSaveAudioPath();
                    if(!TextUtils.isEmpty(audioFilePath)) {
                        String path;
                        // Audio type 2 is saved as WAV, with a header written now and its length
                        // patched at stop or cancel; any other type is saved as .ogg.
                        if(mParams.getAudioType() == 2){
                            path = audioFilePath + "/" + mRecordId + ".wav";
                            mFileUtil.createFile(path);
                            mFileUtil.writeWaveFileHeader();
                        }else {
                            path = audioFilePath + "/" + mRecordId + ".ogg";
                            mFileUtil.createFile(path);
                        }
                        Log.d(TAG, "create cloud asr audio file at: " + path);
                    }
                    // getUrl has already read the params' own productId and deviceName; getText
                    // then copies the profile's values into the params before serializing them as
                    // the first text frame.
                    mWebsocketClient.startRequest(mUrl, this);
                    mParams.setRequestId(mRecordId);
                    mInput = getText(mParams);
                    if (mWebsocketClient != null)
                        mWebsocketClient.sendText(mInput);
                    // Set before the encoder starts, so the callback accepts the first encoded
                    // buffers.
                    isStarted = true;
                    if (mPcmToOgg != null) {
                        mPcmToOgg.initEncode(mParams.getAudioType(), new OggCallbackImpl());
                        mPcmToOgg.startEncode();
                    }
                    Log.d(TAG, "ASR.BEGIN");
                    // Arms first-feed timing: the flag stays false until the callback sees its
                    // first buffer.
                    firstFeedFlag.compareAndSet(true, false);
                    firstResultFlag.set(false);
                    break;
                case 3: // stop
                    // Only a started session is stopped; a repeated stop does nothing.
                    if (isStarted) {
                        if (mPcmToOgg != null) {
                            mPcmToOgg.stopEncode();
                        }

                        if (mWebsocketClient != null) {
                            // An empty binary frame marks the end of audio; mStopTime is the base
                            // for the final-result delay and for asrtotalcost.
                            mWebsocketClient.sendBinary(new byte[0]);
                            Log.d(TAG, "ASR.END");
                            mStopTime = System.currentTimeMillis();
                            Log.d(TAG, "mStopTime is " + mStopTime);
                        }
                        if (mFileUtil != null) {
                            // The file is closed before the WAV header's length fields are
                            // patched.
                            mFileUtil.closeFile();
                            if(mParams.getAudioType() == 2){
                                mFileUtil.modifyWaveFileHeaderFileLength();
                            }
                        }
                        isStarted = false;
                    }
                    break;
                // Like stop, but no end-of-audio frame is sent and the socket is closed even when
                // no session is running.
                case 4: // cancel
                    if (isStarted) {
                        if (mPcmToOgg != null) {
                            mPcmToOgg.stopEncode();
                        }
                        if (mFileUtil != null) {
                            mFileUtil.closeFile();
                            if(mParams.getAudioType() == 2){
                                mFileUtil.modifyWaveFileHeaderFileLength();
                            }
                        }
                        isStarted = false;
                    }
                    if (mWebsocketClient != null) {
                        mWebsocketClient.closeWebSocket();
                    }
                    break;
                // Release tears down the client and encoder and ends the loop so innerRelease
                // runs.
                case 7: // release
                    Log.d(TAG, "MSG_RELEASE");
                    if (mWebsocketClient != null)
                        mWebsocketClient.destroy();
                    if (mPcmToOgg != null) {
                        mPcmToOgg.destroyEncode();
                    }
                    Log.d(TAG, "MSG_RELEASE END");
                    done = true;
                    break;
                case 9: // feed
                    // Raw PCM goes only to the encoder; the encoded output reaches the server
                    // through OggCallbackImpl, and a null buffer here would throw.
                    byte[] audioDataBuffer = (byte[]) msg.mObject;
                    if (mPcmToOgg != null) {
                        mPcmToOgg.feedData(audioDataBuffer, audioDataBuffer.length);
                    }

                    break;
                case 8: // error
                    // Errors posted by onError are delivered to the listener from the kernel
                    // thread.
                    mListener.onError((AIError) msg.mObject);
                    break;
                default:
                    break;
            }
        }

        innerRelease();
    }

    /**
     * Signs deviceName + nonce + productId + timestamp with the device secret; the millisecond
     * timestamp and random UUID nonce make each URL differ from the last.
     */
    private String getUrl(CloudASRParams params) {
        String timestamp = "" + System.currentTimeMillis();
        String nonce = "" + UUID.randomUUID();
        String sig = AuthUtil.getSignature(params.getDeviceName()
                + nonce
                + params.getProductId()
                + timestamp, profile.getDeviceSecret());

        String url = params.getServer()
                + "?productId=" + params.getProductId()
                + "&res=" + params.getRes()
                + "&deviceName=" + params.getDeviceName()
                + "&timestamp=" + timestamp
                + "&nonce=" + nonce
                + "&sig=" + sig;
        return url;
    }

    /**
     * Mutates the given params with the profile's ids before turning them into JSON text.
     */
    private String getText(CloudASRParams param) {
        param.setProductId(profile.getProductId());
        param.setDeviceName(profile.getDeviceName());
        String text = param.toJSON().toString();
        return text;
    }

    /**
     * Each server reply becomes an AIResult marked last when eof is 1; with partial texts "ni"
     * then "hao", the second result's allText is "nihao", and a final reply appends its own text
     * to that.
     */
    @Override
    public void onMessage(String message) {
        if (mListener != null) {
            Log.d(TAG, "ASR.RESULT: " + message);
            // compareAndSet succeeds only once after each start, so only the first reply sets the
            // time.
            if (firstResultFlag.compareAndSet(false, true)) {
                Log.d(TAG, "receive first result after start " + message);
                mAsrFirstResultTime = System.currentTimeMillis();
                Log.d(TAG, "mAsrFirstResultTime is " + mAsrFirstResultTime);
            }
            AIResult result = AIResult.bundleResults(0, mRecordId, message);
            JSONResultParser parser = new JSONResultParser(result.getResultObject().toString());


            result.setLast(parser.getEof() == 1);
            if(lastJsonParser != null){
                parser.setAllText(lastJsonParser.getAllText()+parser.getText());
            }else{
                parser.setAllText(parser.getText());
            }

            if(parser.getEof() == 1){
                // With no earlier partial, the final result keeps the raw server message and its
                // allText is not written into it.
                if (lastJsonParser != null) {
                    parser.setRecPinyinWhenLast(lastJsonParser.getText(),lastJsonParser.getPinyin());
                    lastJsonParser = null;
                    result.setResultObject(parser.toString());
                }
                mAsrLastResultTime = System.currentTimeMillis();
                Log.d(TAG, "mAsrLastResultTime is " + mAsrLastResultTime);
                // Delay from the end-of-audio frame to the final result, e.g. stop at 1000 ms and
                // final result at 1350 ms gives 350 ms.
                long delaytime = mAsrLastResultTime - mStopTime;
                Log.d(TAG, "ASR.RESULT.DELAY: " + delaytime + "ms");
                uploadCost();
            }else{
                lastJsonParser = parser;
                result.setResultObject(parser.toString());
            }
            mListener.onResults(result);
        }
    }


    /**
     * Maps the error text by substring: "dns" gives 70912, "401 Unauthorized" gives 72150,
     * anything else or null gives 70911.
     */
    @Override
    public void onError(String ex) {
        Log.d(TAG, "onError : " + ex);
        AIError error;
        if (ex != null && ex.contains("dns")) {
            error = new AIError(70912, "没有网络或者dns解析失败", mRecordId);
        } else if (ex != null && ex.contains("401 Unauthorized")) {
            error = new AIError(72150, "deviceId 冲突导致认证失败", mRecordId);
        } else {
            error = new AIError(70911, "网络错误", mRecordId);
        }
        try {
            // When a session has sent its input, that JSON plus the URL is attached to the error.
            if (mInput != null) {
                JSONObject jsonObject = new JSONObject(mInput);
                jsonObject.put("url",mUrl);
                error.setInputJson(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Posted as message 8 instead of calling the listener here, so the listener is reached
        // from the kernel thread.
        sendMessage(new Message(8, error));
        return;
    }

    /**
     * Receives each encoded buffer from the encoder and always returns 0.
     */
    private class OggCallbackImpl implements PcmToOgg.Callback {
        @Override
        public int run(byte[] buffer) {
            if (buffer != null && mWebsocketClient != null && isStarted) {
                // compareAndSet runs before the length check, so an empty first buffer uses up the
                // flag and no first-feed time is recorded.
                if (firstFeedFlag.compareAndSet(false, true) && buffer.length != 0) {
                    Log.d(TAG, "ASR.FIRST.FEED");
                    mFirstFeedTime = System.currentTimeMillis();
                    Log.d(TAG, "mFirstFeedTime is " + mFirstFeedTime);
                }
                if (buffer.length > 0) {
                    mWebsocketClient.sendBinary(buffer);
                    mFileUtil.write(buffer);
                }
            } else {
                Log.e(TAG, " ERROR ERROR ERROR ERROR ");
            }
            return 0;
        }
    }

    /**
     * Caches a cloud_cost record holding the input JSON with the URL and the timings; asrfirstcost
     * is included only when real-time feedback is enabled.
     */
    private void uploadCost(){

        Map<String, Object> actionMap = new HashMap<String, Object>();
        actionMap.put("recordId", mRecordId);
        actionMap.put("mode", "lite");
        actionMap.put("module", "cloud_cost");
        //获取input的JSONObject数据结构

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(mInput);
            jsonObject.put("url",mUrl);
        } catch (JSONException e) {
            e.printStackTrace();

        }
        JSONObject costInfo = new JSONObject();
        try {
            if(mParams.isEnableRealTimeFeedBack()) {
                costInfo.put("asrfirstcost", mAsrFirstResultTime - mFirstFeedTime);
            }
            // Final result time minus stop time, the same delay logged in onMessage.
            costInfo.put("asrtotalcost", mAsrLastResultTime - mStopTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        AnalysisProxy.getInstance().getAnalysisMonitor().cacheData(
                "cloud_asr_cost",
                "info",
                "cloud_cost",
                mRecordId,
                jsonObject,
                costInfo,
                actionMap);
    }

    /**
     * 获取Record id
     *
     * @return 返回recordId
     */
    public String getRecordId(){
        // Null until the first start message has been handled; afterwards it is the id of the
        // latest session.
        return mRecordId;
    }
}
