/*
 * Callback contract for a local signal-processing and wakeup component, reporting init status,
 * errors, wakeups, readiness, audio buffers and a doa result.
 */
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AILocalSignalAndWakeupListener {
    void onInit(int status);

    void onError(AIError error);

    void onWakeup(double confidence, String wakeupWord);

    void onReadyForSpeech();

    void onRawDataReceived(byte[] buffer, int size);

    /**
     * Unlike AIWakeupListener, result data here also carries a wakeupType.
     */
    void onResultDataReceived(byte[] buffer, int size, int wakeupType);

    void onVprintCutDataReceived(int dataType, byte[] data, int size);

    void onDoaResult(int doa);
}
