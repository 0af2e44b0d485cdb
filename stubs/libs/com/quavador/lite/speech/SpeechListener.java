// Stand-in for the unserved speech SDK: callbacks of a speech processor to its engine.
package com.quavador.lite.speech;

import com.quavador.AIError;
import com.quavador.AIResult;

import java.util.Map;

public interface SpeechListener {
    /** 0 = the processor is ready, -1 = it failed; engines that do not report init may ignore it. */
    default void onInit(int status) {
    }

    void onBeginningOfSpeech();

    void onEndOfSpeech();

    void onReadyForSpeech();

    void onRecorderStopped();

    void onRawDataReceived(byte[] buffer, int size);

    void onResultDataReceived(byte[] buffer, int size, int flag);

    void onVprintCutDataReceived(int type, byte[] buffer, int size);

    void onError(AIError error);

    void onRmsChanged(float rmsdB);

    void onEvent(int type, Map params);

    void onResults(AIResult result);

    void onNotOneShot();

    void onDoaResult(int doa);
}
