/*
 * Callback contract for a wakeup engine, reporting init status, readiness, raw and result audio
 * buffers, vprint cut data and errors.
 */
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AIWakeupListener {
    void onInit(int status);

    void onReadyForSpeech();

    void onRawDataReceived(byte[] buffer, int size);

    /**
     * Each wakeup is tagged with a recordId.
     */
    void onWakeup(String recordId, double confidence, String wakeupWord);

    void onError(AIError error);

    void onResultDataReceived(byte[] buffer, int size);

    void onVprintCutDataReceived(int type, byte[] data, int size);
}
