/*
 * Forwards each non-empty chunk of voice bytes unchanged, with its offset, to the original-data
 * callback, and does nothing else. finish drops that callback, so later data is ignored, then
 * fires the finish callback once and clears it.
 */
package com.torsatec.penblesdk.viocedata.creator;

import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;
import com.torsatec.penblesdk.viocedata.IVoiceData;

/**
 * 数据不做处理
 */
class PassThroughData implements ISyncVoiceDataKeepOut<byte[]> {

    private IVoiceData<byte[]> originalDataCallback;
    private ICallback.FinishCallback finishCallback;

    @Override
    public void receiveVoiceData(byte[] voiceData, long offset) {
        // Null or empty data, or a missing callback, is silently skipped.
        if (originalDataCallback == null || voiceData == null || voiceData.length == 0)
            return;
        originalDataCallback.receiveVoiceData(voiceData, offset);
    }

    @Override
    public void finish(int finishId) {
        originalDataCallback = null;
        if (finishCallback != null)
            finishCallback.finish(finishId);
        finishCallback = null;
    }

    @Override
    public PassThroughData setOriginalDataCallBack(IVoiceData<byte[]> originalDataCallback) {
        this.originalDataCallback = originalDataCallback;
        return this;
    }

    @Override
    public PassThroughData setFinishCallBack(ICallback.FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }
}
