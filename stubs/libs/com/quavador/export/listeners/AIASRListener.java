// Stand-in for the unserved speech SDK: callbacks of the recognition engines.
package com.quavador.export.listeners;

import com.quavador.AIError;
import com.quavador.AIResult;

public interface AIASRListener {
    void onInit(int status);

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onReadyForSpeech();

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int confidence);

    void onError(AIError error);

    void onRmsChanged(float rmsdB);

    void onResults(AIResult result);

    void onNotOneShot();
}
