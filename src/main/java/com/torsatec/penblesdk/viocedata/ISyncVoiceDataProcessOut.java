/*
 * Adds processed-output and error setters to ISyncVoiceDataKeepOut, both returning this interface
 * for chaining.
 */
package com.torsatec.penblesdk.viocedata;

/**
 * 声音数据同步处理输出：输入数据经处理后输出另一种数据
 *
 * @param <I> 输入数据类型
 * @param <O> 输出数据类型
 */
public interface ISyncVoiceDataProcessOut<I, O> extends ISyncVoiceDataKeepOut<I>,
        ICallback.IProcessDataCallback<ISyncVoiceDataProcessOut<I, O>, O>,
        ICallback.IErrorCallback<ISyncVoiceDataProcessOut<I, O>> {

    int getAudioChannelCount();
}
