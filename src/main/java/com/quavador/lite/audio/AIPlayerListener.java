package com.quavador.lite.audio;

import com.quavador.AIError;

/**
 * 本地tts播放回调
 *
 */
public interface AIPlayerListener {

    /**
     * 当播放的歌曲准备就绪时触发该方法
     */
    void onReady();

    /**
     * 获取播放进度和歌曲总时长
     *
     * @param audioID     音频编号
     * @param audioLength 总时长
     * @param isBuffering 当播放的音频时长小于播放进度，此状态为true
     */
    void onProgress(int audioID, int audioLength, boolean isBuffering);

    /**
     * 播放完成时触发该方法
     *
     * @param audioID 音频编号
     */
    void onCompletion(long audioID);

    /**
     * 播放发生错误时触发该方法
     *
     * @param ex 具体错误
     */
    void onError(AIError ex);

    /**
     * 暂停
     */
    void onPaused();

    /**
     * 恢复播放
     */
    void onResumed();

    /**
     * 终止播放
     */
    void onStopped();

}
