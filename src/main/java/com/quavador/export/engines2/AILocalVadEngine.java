/*
 * Wraps a native voice activity detection kernel behind an init, start, feed, stop and destroy
 * sequence. init first verifies that the native library loaded and that the auth profile grants
 * "vad". It then creates the VadKernel, and resolves the model file and builds the kernel on a
 * background thread, reporting failures through the listener. Each later call first requires the
 * profile state stored by init to be valid.
 */
package com.quavador.export.engines2;

import android.text.TextUtils;

import com.quavador.AIError;
import com.quavador.auth.AIAuthEngine;
import com.quavador.auth.AIProfile;
import com.quavador.auth.ProfileState;
import com.quavador.base.BaseEngine;
import com.quavador.common.Log;
import com.quavador.common.Util;
import com.quavador.export.listeners.AILocalVadListener;
import com.quavador.kernel.Vad;
import com.quavador.lite.QuavaDor;
import com.quavador.lite.config.LocalVadConfig;
import com.quavador.lite.param.VadParams;
import com.quavador.lite.vad.VadKernel;

import java.io.File;

/***
 * 语音活动端点检测
 *
 */
public class AILocalVadEngine extends BaseEngine {

    public static final String TAG = "AILocalVadEngine";

    /**
     * mLocalVadConfig is used once to build the kernel, while mVadParams is passed on each start,
     * so the pause time given to init applies to every session.
     */
    private LocalVadConfig mLocalVadConfig;
    private VadKernel mVadKernel;
    private AIProfile mProfile;
    private ProfileState mProfileState;
    private AILocalVadListener mListener;
    private VadParams mVadParams;

    private AILocalVadEngine() {
        mLocalVadConfig = new LocalVadConfig();
        mVadParams = new VadParams();
    }

    public static AILocalVadEngine createInstance() {
        return new AILocalVadEngine();
    }

    private static boolean checkLibValid() {
        return Vad.isSoValid();
    }

    /**
     * 初始化AILocalVadEngine
     *
     * @param vadResource 语音端点检测模型文件(后缀名.bin)名称(建议存放在assets目录下)或本地路径(建议存放在sdcard自定义目录下)。
     *                    assets目录下指定资源名称例如:"vad.bin"
     *                    本地路径例如:"/sdcard/local_vad/vad.bin"
     * @param listener    AILocalVadListener
     */
    public void init(String vadResource, AILocalVadListener listener) {
        // 默认300
        init(vadResource, 300, listener);
    }


    /**
     * 初始化AILocalVadEngine
     *
     * @param vadResource 语音端点检测模型文件(后缀名.bin)名称(建议存放在assets目录下)或本地路径(建议存放在sdcard自定义目录下)。
     *                    assets目录下指定资源名称例如:"vad.bin"
     *                    本地路径例如:"/sdcard/local_vad/vad.bin"
     * @param pauseTime   尾点时间设置。默认值300。
     * @param listener    AILocalVadListener
     */
    public void init(String vadResource, int pauseTime, AILocalVadListener listener) {
        // When the native library is missing, init reports onInit(-1) and the error, then returns
        // before any state is set. mProfileState stays null, so start, feedData, stop and destroy
        // all fail their first check.
        if (!checkLibValid()) {
            if (listener != null) {
                listener.onInit(-1);
                listener.onError(new AIError(70991, "so动态库加载失败"));
            }
            Log.e(TAG, "so动态库加载失败 !");
            return;
        }
        mLocalVadConfig.setPauseTime(pauseTime);
        mVadParams.setPauseTime(pauseTime);

        mListener = listener;
        super.init(listener);
        mProfile = AIAuthEngine.getInstance().getProfile();
        mProfileState = mProfile.isProfileValid("vad");
        Log.d(TAG, "authstate: " + mProfileState.toString());
        if (mProfileState.isValid()) {
            // The kernel is created on the calling thread before its model is ready, so mVadKernel
            // is non-null as soon as authorisation passes. newKernel is called only after the
            // worker thread has a model path.
            mVadKernel = new VadKernel(listener);
            new Thread() {
                @Override
                public void run() {
                    String tmpResName = vadResource;
                    // An empty resource name reports only onError, without onInit(-1), and
                    // newKernel is never called.
                    if (TextUtils.isEmpty(tmpResName)) {
                        Log.e(TAG, "vad res not found !!");
                        if (mListener != null) {
                            mListener.onError(new AIError(70920, "资源准备失败，请检查是否存放在assets目录下"));
                        }
                        return;
                    }
                    // A name starting with "/" is used as an absolute file path. Any other name is
                    // an asset that is copied first; for example "vad.bin" becomes the resource
                    // dir plus File.separator plus "vad.bin".
                    if (tmpResName.startsWith("/")) {
                        mLocalVadConfig.setResBinPath(tmpResName);
                    } else {
                        int ret = Util.copyResource(QuavaDor.getContext(), tmpResName);
                        if (ret == -1) {
                            if (mListener != null) {
                                mListener.onInit(-1);
                                mListener.onError(new AIError(70920, "资源准备失败，请检查是否存放在assets目录下"));
                            }
                            return;
                        }
                        // resource dir
                        String resDir = Util.getResourceDir(mLocalVadConfig.getContext());
                        // resource bin full path
                        String resBinPath = resDir + File.separator + tmpResName;
                        mLocalVadConfig.setResBinPath(resBinPath);
                    }
                    mVadKernel.newKernel(mLocalVadConfig);
                }
            }.start();
        } else {
            showErrorMessage(mProfileState);
        }
    }

    public void start() {
        if (mProfileState == null || !(mProfileState.isValid())) {
            showErrorMessage(mProfileState);
            return;
        }

        // updateTrails can refuse the start for the "vad" capability even when the profile is
        // valid, and then the kernel is not started.
        if (!updateTrails(mProfileState, "vad")) {
            return;
        }

        if (mVadKernel != null) {
            mVadKernel.startKernel(mVadParams);
        }
    }

    public void feedData(byte[] data, int len) {
        if (mProfileState == null || !(mProfileState.isValid())) {
            showErrorMessage(mProfileState);
            return;
        }

        if (mVadKernel != null) {
            // Only the first len bytes are copied, giving the kernel its own array. A negative len
            // throws at the allocation, and a len larger than data.length throws in arraycopy.
            byte[] tmpData = new byte[len];
            System.arraycopy(data, 0, tmpData, 0, len);
            mVadKernel.feed(tmpData);
        }
    }

    public void stop() {
        if (mProfileState == null || !(mProfileState.isValid())) {
            showErrorMessage(mProfileState);
            return;
        }
        if (mVadKernel != null) {
            mVadKernel.stopKernel();
        }
    }

    public void destroy() {
        if (mProfileState == null || !(mProfileState.isValid())) {
            showErrorMessage(mProfileState);
            return;
        }
        if (mVadKernel != null) {
            // Releasing the kernel does not clear mVadKernel; only the listener reference is
            // cleared here.
            mVadKernel.releaseKernel();
        }
        mListener = null;
    }
}
