package com.quavador.echo;

import com.quavador.lite.BaseListener;

/**
 * EchoKernelListener
 * 回音消除的回调接口
 */
public interface EchoKernelListener extends BaseListener {

    /**
     * 回音消除后的语音回调
     *
     * @param buffer 回音消除后的音频流
     */
    void onResultBufferReceived(byte[] buffer);
}
