/*
 * Provides one lazily created instance whose only job is to build an AudioRecord. That recorder
 * captures from the microphone at 16000 Hz, mono, 16-bit PCM, using the smallest buffer the
 * platform reports for that format.
 */
package com.mivenix.farosh.libs.managers;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * 同传
 */
public class RecordTransferManager {
    /**
     * volatile lets the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile RecordTransferManager instance = null;

    private RecordTransferManager() {

    }

    public static RecordTransferManager getInstance() {
        if (instance == null) {
            synchronized (BleAgentManager.class) {
                if (instance == null) {
                    instance = new RecordTransferManager();
                }
            }
        }
        return instance;
    }

    public AudioRecord prepareAudioRecorderParam() {
        //设备源 - 麦克风  音频输入参数：
        int audioSource = MediaRecorder.AudioSource.MIC;
        //采样率：16000
        int sampleRateInHz = 16000;
        //比特率：单声道，16位
        int channelConfig = AudioFormat.CHANNEL_IN_MONO;
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        //求最小缓冲区
        int bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);

        AudioRecord audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
                audioFormat, bufferSizeInBytes);
        // The recorder is returned unstarted, and the caller owns starting, reading and releasing
        // it.
        return audioRecord;
    }
}
