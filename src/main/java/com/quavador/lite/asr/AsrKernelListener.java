/*
 * Callbacks a recognition kernel uses to report that a session started, with its parameters, and
 * to deliver each result.
 */
package com.quavador.lite.asr;

import com.quavador.AIResult;
import com.quavador.lite.BaseListener;

/**
 * AsrKernelListener  识别内核的回调
 */

public interface AsrKernelListener extends BaseListener {
    void onStarted(String params);
    void onResults(AIResult results);
}
