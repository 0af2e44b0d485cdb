/*
 * Holds signal-processing settings: whether input audio is continuous (true by default) and two
 * directory paths for saving audio, one of them for the cut wakeup-word audio. Each path setter
 * creates the directory, with any missing parent directories, before it stores the path.
 */
package com.quavador.lite.param;

import android.text.TextUtils;

import java.io.File;

public class SignalProcessingParams extends SpeechParams {
    // 输入是否持续不断音频。默认为true。
    private boolean inputContinuousAudio = true;
    private String saveAudioFilePath;
    private String mSaveWakeupCutDataPath;//保存前端叫醒词音频的绝对路径

    public boolean isInputContinuousAudio() {
        return inputContinuousAudio;
    }

    public void setInputContinuousAudio(boolean inputContinuousAudio) {
        this.inputContinuousAudio = inputContinuousAudio;
    }

    /**
     * @return the saveAudioFilePath
     */
    public String getSaveAudioFilePath() {
        return saveAudioFilePath;
    }

    /**
     * @param saveAudioFilePath the saveAudioFilePath to set
     */
    public void setSaveAudioFilePath(String saveAudioFilePath) {
        // Null or empty paths skip directory creation but are still stored, which replaces any
        // path set before.
        if (!TextUtils.isEmpty(saveAudioFilePath)) {
            File dir = new File(saveAudioFilePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        this.saveAudioFilePath = saveAudioFilePath;
    }

    public void setSaveWakeupCutDataPath(String path) {
        if (!TextUtils.isEmpty(path)) {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        // Stored as given, even when directory creation was skipped; getSaveWakeupCutFilePath
        // returns this same value.
        mSaveWakeupCutDataPath = path;
    }

    public String getSaveWakeupCutFilePath() {
       return mSaveWakeupCutDataPath;
    }
}
