/*
 * Defines the finish and error listeners that processors report to, and single-setter interfaces
 * that processor interfaces combine. Each combining interface passes itself as T.
 */
package com.torsatec.penblesdk.viocedata;

import com.torsatec.penblesdk.Constants;

/**
 * Callbacks and callback setters shared by the voice data processors. Each setter returns
 * {@code T}, the processor itself, so calls can be chained.
 */
public interface ICallback {

    interface FinishCallback {
        void finish(int finishId);
    }

    interface ErrorCallback {
        void error(Constants.DataError error);
    }

    interface IOriginalDataCallback<T, I> {
        T setOriginalDataCallBack(IVoiceData<I> originalDataCallback);
    }

    interface IProcessDataCallback<T, O> {
        T setProcessDataCallBack(IVoiceData<O> processDataCallback);
    }

    interface IMiddleDataCallback<T, M> {
        T setMiddleDataCallBack(IVoiceData<M> middleDataCallback);
    }

    interface IFinishCallback<T> {
        T setFinishCallBack(FinishCallback finishCallback);
    }

    interface IErrorCallback<T> {
        T setErrorCallBack(ErrorCallback errorCallback);
    }
}
