/*
 * Processor that writes to a file, exposing the output path, the channel count and error
 * reporting.
 */
package com.torsatec.penblesdk.viocedata;

/**
 * 声音数据同步处理并输出到文件
 *
 * @param <I> 输入数据类型
 */
public interface ISyncVoiceDataProcessOutFile<I> extends ISyncVoiceDataKeepOut<I>,
        ICallback.IErrorCallback<ISyncVoiceDataProcessOutFile<I>> {

    int getAudioChannelCount();

    String getAudioOutFilePath();
}
