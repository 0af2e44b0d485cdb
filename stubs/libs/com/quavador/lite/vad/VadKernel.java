// Stand-in for the unserved speech SDK's VAD kernel: a kernel thread that finds one utterance in
// the fed 16 kHz 16-bit mono PCM by its energy (EnergyVad) and reports it to the listener.
package com.quavador.lite.vad;

import com.quavador.AIError;
import com.quavador.common.Log;
import com.quavador.lite.BaseKernel;
import com.quavador.lite.config.LocalVadConfig;
import com.quavador.lite.message.Message;
import com.quavador.lite.param.VadParams;

import java.io.File;

public class VadKernel extends BaseKernel {
    private static final String TAG = "VadKernel";
    private final VadKernelListener mListener;
    private EnergyVad mVad;
    private int mPauseTime = 300;

    public VadKernel(VadKernelListener listener) {
        super(TAG, listener);
        mListener = listener;
    }

    @Override
    public void run() {
        boolean done = false;
        while (!done) {
            Message msg = waitMessage();
            if (msg == null) {
                return;
            }
            switch (msg.mId) {
                case MSG_NEW:
                    LocalVadConfig config = (LocalVadConfig) msg.mObject;
                    String res = config == null ? null : config.getResBinPath();
                    if (res == null || !new File(res).isFile()) {
                        Log.e(TAG, "vad resource missing: " + res);
                        mListener.onInit(-1);
                        mListener.onError(new AIError(70920, "资源准备失败，请检查是否存放在assets目录下"));
                        break;
                    }
                    mPauseTime = config.getPauseTime();
                    mListener.onInit(0);
                    break;
                case MSG_START:
                    VadParams params = (VadParams) msg.mObject;
                    mVad = params == null ? new EnergyVad(mPauseTime, 60)
                            : new EnergyVad(params.getPauseTime(), params.getMaxSpeechTimeS());
                    break;
                case MSG_FEED:
                    if (mVad != null && !mVad.isEnded()) {
                        byte[] data = (byte[]) msg.mObject;
                        mVad.feed(data, data.length, new EnergyVad.Listener() {
                            @Override
                            public void onRms(float db) {
                                mListener.onRmsChanged(db);
                            }

                            @Override
                            public void onStart() {
                                mListener.onVadStart();
                            }

                            @Override
                            public void onSpeech(byte[] frame) {
                                mListener.onBufferReceived(frame);
                            }

                            @Override
                            public void onEnd() {
                                mListener.onVadEnd();
                            }
                        });
                    }
                    break;
                case MSG_STOP:
                case MSG_CANCEL:
                    mVad = null;
                    break;
                case MSG_RELEASE:
                    mVad = null;
                    done = true;
                    break;
                default:
                    break;
            }
        }
        innerRelease();
    }
}
