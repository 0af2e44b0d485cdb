package com.mivenix.farosh.services.asr;

import com.mivenix.farosh.models.TransferResult;

/**
 * Callbacks from the websocket reader thread, not the caller's thread.
 */
public interface AsrRtListener {

    /**
     * 识别进度结果
     * @param time 时间
     * @param index  序号
     * @param line 一句话结果
     */
    void onOneBest(int time, int index, String line);

    /**
     * 识别结果
     * @param message
     */
    void onProgress(String message);

    void onProgress(TransferResult result);

    /**
     * 重连过程中发生异常
     */
    void onRestartFailure();

    /**
     * Called when the server sends code "9" for end of speech.
     */
    void onStop(TransferResult result);
}
