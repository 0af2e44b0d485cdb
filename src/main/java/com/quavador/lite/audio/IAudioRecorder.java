/*
 * Audio recorder contract: it reports its format, starts recording for a listener with a long
 * return value, caches data and registers or releases listeners.
 */
package com.quavador.lite.audio;

import com.quavador.lite.AISampleRate;

public interface IAudioRecorder {
    AISampleRate getSampleRate();

    int getAudioEncoding();

    int getAudioChannel();

    long startRecorder(AIRecordListener listener);

    void startCachingData();

    void startSendCachingData();

    boolean isRecording(AIRecordListener listener);

    void unRegisterRecorder(AIRecordListener listener);

    void releaseRecorder();

}
