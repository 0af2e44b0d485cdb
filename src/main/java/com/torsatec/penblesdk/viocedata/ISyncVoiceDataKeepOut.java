package com.torsatec.penblesdk.viocedata;

/**
 * 声音数据同步保持输出
 *
 * @param <I>       输入数据类型
 */
public interface ISyncVoiceDataKeepOut<I> extends IVoiceData<I>,
        ICallback.IOriginalDataCallback<ISyncVoiceDataKeepOut<I>, I>, ICallback.IFinishCallback<ISyncVoiceDataKeepOut<I>>,
        ICallback.FinishCallback {}
