/*
 * Callbacks a recorder uses to report raw and result audio, start, stop and release of a dialog,
 * errors and power changes to listeners.
 */
package com.quavador.lite.audio;

import com.quavador.AIError;

public interface AIRecordListener {
    void onRawDataReceived(long dialogId, byte[] data, int size);

    void onResultDataReceived(byte[] data, int size);

    void onRecordStarted(long dialogId);

    void onRecordStopped(long dialogId);

    void onRecordReleased();

    void onException(AIError error);

    void onPowerChanged(boolean isOverFlood);

    String getTag();
}
