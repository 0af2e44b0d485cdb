package com.torsatec.penblesdk.viocedata;

/**
 * 声音数据同步处理输出，另有一路中间数据输出
 *
 * @param <I> 输入数据类型
 * @param <M> 中间数据类型
 * @param <O> 输出数据类型
 */
public interface ISyncVoiceDataProcess2Out<I, M, O> extends ISyncVoiceDataProcessOut<I, O>,
        ICallback.IMiddleDataCallback<ISyncVoiceDataProcess2Out<I, M, O>, M> {
}
