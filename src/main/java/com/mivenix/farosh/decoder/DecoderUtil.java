/*
 * Wraps a Decoder chosen by a type code and runs feeds either on the caller's thread or on a
 * dedicated HandlerThread. The constructor starts that thread and builds an Opus2Pcm only for
 * OGG_OPUS_TO_PCM; other codes leave mDecoder null, so start, stop and stopAndGetAudio then return
 * without work. asyncFeed queues the decode on the handler thread and hands the result to the
 * Callback, which must be set first or the input is dropped. release frees the decoder and quits
 * the thread.
 */
package com.mivenix.farosh.decoder;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * @Comment: 编解码的封装类
 */
public class DecoderUtil {
    public static final int SBC           = 0;
    public static final int OPUS_TO_PCM     = 1;
    public static final int PCM_TO_OPUS     = 2;
    public static final int PCM_TO_OGG_OPUS = 3;
    public static final int OGG_OPUS_TO_PCM = 4;
    public static final int PCM_TO_OGG      = 5;
    public static final int OGG_TO_PCM      = 6;

    private Decoder mDecoder;
    private Handler mHandler;
    private HandlerThread mHandlerThread;
    private int mType;
    
    public interface Callback {
        void onCallback(byte[] data);
    }
    private Callback mCallback;
    public void setCallback(final Callback cb){mCallback = cb;}

    /**
     *
     * @param type 设置编解码类型
     */
    public DecoderUtil(int type) {
        mType = type;
        initThread();
        switch (mType) {
            case OGG_OPUS_TO_PCM:
                createOpus2Pcm(true);
                break;
        }
    }

    private void initThread() {
        mHandlerThread = new HandlerThread("DecoderUtil_" + mType);
        mHandlerThread.start();
        // No message handling is added; the handler only runs the tasks posted by asyncFeed on the
        // background looper.
        mHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };
    }

    private void createOpus2Pcm(boolean norm) {
        // Built and initialised once; a second call keeps the existing decoder.
        if (mDecoder == null) {
            mDecoder = new Opus2Pcm(norm);
            final String cfg = "{\n" +
                    "  \"samplerate\": 16000,\n" +        // 采样率
                    "  \"channels\": 1,\n" +            // 声道数
                    "  \"bitrate\": 32000,\n" +          // 压缩码率
                    "  \"framesize\": 20,\n" +          // 帧长度，单位ms
                    "  \"complexity\": 8\n" +           // 压缩复杂度
                    "}";
            mDecoder.init(cfg);
        }
    }

    public void start() {
        if (mDecoder != null) {
            mDecoder.start(null);
        }
    }

    public void stop() {
        if (mDecoder != null) {
            mDecoder.stop();
        }
    }

    public List<byte[]> stopAndGetAudio() {
        if (mDecoder != null) {
            List<byte[]> datas = mDecoder.stopAndGetAudio();
            return datas;
        }
        return new ArrayList<>();
    }

    public byte[] syncFeed(byte[] input) {
        // Runs on the calling thread; a null input is fed with length 0, which Opus2Pcm answers
        // with an empty array.
        final byte[] output = mDecoder.feed(input, input == null ? 0 : input.length);
        return output;
    }

    public void asyncFeed(byte[] input) {
        if (!mHandlerThread.isAlive()) {
            mHandlerThread.start();
        }
        FutureTask<byte[]> task = new FutureTask<>(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                // Checked when the task runs, not when it is posted, so a callback cleared in
                // between makes this feed be skipped.
                if(mCallback != null){
                    final byte[] output = mDecoder.feed(input, input.length);
                    mCallback.onCallback(output);
                }
                return null;
            }
        });
        // Tasks run one at a time on the single handler thread, so outputs reach the callback in
        // the order they were fed.
        mHandler.post(task);
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mDecoder != null) {
            mDecoder.release();
        }
        // Quits the looper, so tasks still waiting in the queue are not run.
        mHandlerThread.quit();
    }
}
