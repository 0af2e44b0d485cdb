// Stand-in for the unserved speech SDK: callbacks of AICloudTTSEngine.
package com.quavador.export.listeners;

import com.quavador.AIError;

public interface AITTSListener {
    void onInit(int status);

    void onError(String utteranceId, AIError error);

    void onReady(String utteranceId);

    void onCompletion(String utteranceId);

    void onProgress(int currentTime, int totalTime, boolean isRefTextTTSFinished);
}
