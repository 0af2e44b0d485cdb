package com.quavador.lite.aecagc;

import com.quavador.lite.BaseListener;

/**
 * AecAgc Kernel 的回调，用于 初始化或释放结果 ，和 buffer 的抛出
 */
public interface AecAgcKernelListener extends BaseListener {
    /**
     * Receives processed audio as raw byte buffers; AGC and AEC output arrive through separate
     * callbacks.
     */
    void onAgcBufferReceived(byte[] buffer);
    void onAecBufferReceived(byte[] buffer);
}
