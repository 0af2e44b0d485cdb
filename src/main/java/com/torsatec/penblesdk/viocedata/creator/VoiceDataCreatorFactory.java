package com.torsatec.penblesdk.viocedata.creator;

import androidx.annotation.NonNull;

import com.torsatec.penblesdk.TntAgent;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcess2Out;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOut;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOutFile;

/**
 * 声音处理工厂类
 */
public class VoiceDataCreatorFactory {

    /**
     * Static factory only; the private constructor keeps it from being instantiated.
     */
    private VoiceDataCreatorFactory() {
    }

    /**
     * 获取 Opus 转 OGG 的同步处理器
     * @param outFilePath   目标文件路径
     * @param audioChannel  音频声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcessOutFile<byte[]> newOpusToOgg(String outFilePath, int audioChannel) {
        // Channel count is clamped into 1..2, so 0 or negative becomes mono and anything above 2
        // becomes stereo before the packet size (80 bytes per channel) is derived.
        if (audioChannel < 1)
            audioChannel = 1;
        else if (audioChannel > 2)
            audioChannel = 2;
        return new OpusToOggWriter(outFilePath, audioChannel);
    }

    /**
     * 获取 Opus 转 PCM 的同步处理器。此处理器使用 {@link TntAgent#OPUS_CHANNEL}
     * 的值作为编码内部的声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcessOut<byte[], short[]> newOpusToPcm() {
        // Uses the agent-wide default channel count, which is not clamped here.
        return new OpusToPcmConverter(TntAgent.OPUS_CHANNEL);
    }

    /**
     * 获取 Opus 转 PCM 的同步处理器
     * @param audioChannel  音频声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcessOut<byte[], short[]> newOpusToPcm(int audioChannel) {
        if (audioChannel < 1)
            audioChannel = 1;
        else if (audioChannel > 2)
            audioChannel = 2;
        return new OpusToPcmConverter(audioChannel);
    }

    /**
     * 获取 PCM 转 Opus 的同步处理器。此处理器使用 {@link TntAgent#OPUS_CHANNEL}
     * 的值作为编码内部的声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcessOut<short[], byte[]> newPcmToOpus() {
        return new PcmToOpusConverter(TntAgent.OPUS_CHANNEL);
    }

    /**
     * 获取 PCM 转 Opus 的同步处理器
     * @param audioChannel  音频声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcessOut<short[], byte[]> newPcmToOpus(int audioChannel) {
        if (audioChannel < 1)
            audioChannel = 1;
        else if (audioChannel > 2)
            audioChannel = 2;
        return new PcmToOpusConverter(audioChannel);
    }

    /**
     * 获取 Ogg 转 PCM 的同步处理器。此处理器使用 {@link TntAgent#OPUS_CHANNEL}
     * 的值作为编码内部的声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcess2Out<byte[], byte[], short[]> newOggToPcm() {
        return new OggToPcmConverter(TntAgent.OPUS_CHANNEL);
    }

    /**
     * 获取 Ogg 转 PCM 的同步处理器
     * @param audioChannel  音频声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcess2Out<byte[], byte[], short[]> newOggToPcm(int audioChannel) {
        // Unlike the Opus overloads, this value is passed through unclamped; a value of 3 would
        // give 240-byte packets.
        return new OggToPcmConverter(audioChannel);
    }

    /**
     * 获取 Ogg 转 Opus 的同步处理器。此处理器使用 {@link TntAgent#OPUS_CHANNEL}
     * 的值作为编码内部的声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcessOut<byte[], byte[]> newOggToOpus() {
        return new OggToOpusConverter(TntAgent.OPUS_CHANNEL);
    }

    /**
     * 获取 Ogg 转 Opus 的同步处理器
     * @param audioChannel  音频声道
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataProcessOut<byte[], byte[]> newOggToOpus(int audioChannel) {
        // Passed through unclamped, so the caller must supply 1 or 2.
        return new OggToOpusConverter(audioChannel);
    }

    /**
     * 获取原始数据的同步处理器
     * @return  处理器
     */
    @NonNull
    public static ISyncVoiceDataKeepOut<byte[]> newOriginalData() {
        return new PassThroughData();
    }
}
