package com.torsatec.penblesdk.viocedata;

/**
 * 声音数据接收
 *
 * @param <I> 数据类型
 */
public interface IVoiceData<I> {
    /**
     * @param data   数据
     * @param offset 数据在文件中的位置
     */
    void receiveVoiceData(I data, long offset);
}
