/*
 * Buffers incoming interleaved PCM into fixed frames and encodes each full frame through the
 * OpusEncoder. The Opus bytes from one call are passed as a single chunk to the process callback.
 * Samples that do not fill a frame stay in pending across calls. finish detaches the callbacks,
 * releases the encoder, drops the buffered samples and notifies the finish listener once.
 */
package com.torsatec.penblesdk.viocedata.creator;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.OpusEncoder;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOut;
import com.torsatec.penblesdk.viocedata.IVoiceData;

/**
 * 声音 PCM 数据转 opus 的转换器：每 20 ms（每声道 320 个采样）编码为一个 opus 包（每声道 80 字节）
 */
class PcmToOpusConverter implements ISyncVoiceDataProcessOut<short[], byte[]> {

    private IVoiceData<short[]> originalDataCallback;
    private IVoiceData<byte[]> processDataCallback;
    private ICallback.ErrorCallback errorCallback;
    private ICallback.FinishCallback finishCallback;

    private final OpusEncoder encoder;
    private final int channelCount;
    /**
     * 320 samples per channel times the channel count, for example 640 for stereo.
     */
    private final int frameShorts; // 一帧 PCM 的采样数（所有声道）
    private final short[] pending; // 不足一帧的 PCM 缓存
    private int pendingCount = 0;

    /**
     * @param channelCount 声道数
     */
    PcmToOpusConverter(int channelCount) {
        this.channelCount = channelCount;
        frameShorts = 320 * channelCount;
        pending = new short[frameShorts];
        // Both the frame size above and this encoder use the same channel count, so each pending
        // buffer is one whole encoder frame.
        encoder = OpusEncoder.create(channelCount);
        TntBleLog.i("pcm2opus", "Channel:" + channelCount);
    }

    /**
     * Whole frames are encoded and handed on together; a partial frame waits for the next call.
     * The output offset is the Opus byte position (a quarter of the PCM sample position).
     */
    @Override
    public void receiveVoiceData(short[] data, long offset) {
        // Without a process callback the input is dropped before the original callback or the
        // buffer is touched.
        if (processDataCallback == null || data == null || data.length == 0) return;
        if (originalDataCallback != null)
            originalDataCallback.receiveVoiceData(data, offset);
        // Backs up to where the buffered partial frame began, which is the first frame this call
        // can emit. 320 samples map to 80 bytes per channel, a ratio of 4 for any channel count.
        // For example, mono at offset 1000 with 40 pending gives 960 / 4 = 240, which is frame 3
        // times 80.
        long outOffset = (offset - pendingCount) / 4;
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        int index = 0;
        while (index < data.length) {
            // Takes either what completes the frame or what is left, for example mono with 300
            // pending and 500 new samples: 20, then 320, then 160 stays pending.
            int n = Math.min(frameShorts - pendingCount, data.length - index);
            System.arraycopy(data, index, pending, pendingCount, n);
            pendingCount += n;
            index += n;
            if (pendingCount == frameShorts) {
                byte[] packet = encoder.encode(pending);
                // Cleared before the result is checked, so a failed frame is dropped, not retried.
                pendingCount = 0;
                if (packet.length == 0) {
                    if (errorCallback != null)
                        errorCallback.error(Constants.DataError.DATA_ERROR_ENCODE);
                    // A failed frame adds no bytes, and the rest of the data is still encoded.
                    continue;
                }
                out.write(packet, 0, packet.length);
            }
        }
        // A call that only adds to a partial frame emits nothing.
        if (out.size() > 0)
            processDataCallback.receiveVoiceData(out.toByteArray(), outOffset);
    }

    @Override
    public PcmToOpusConverter setOriginalDataCallBack(IVoiceData<short[]> originalDataCallback) {
        this.originalDataCallback = originalDataCallback;
        return this;
    }

    @Override
    public PcmToOpusConverter setProcessDataCallBack(IVoiceData<byte[]> processDataCallback) {
        this.processDataCallback = processDataCallback;
        return this;
    }

    @Override
    public void finish(int finishId) {
        // With the process callback gone, later receiveVoiceData calls return at the first check.
        originalDataCallback = null;
        processDataCallback = null;
        encoder.release();
        // Samples of an unfinished frame are discarded, not encoded.
        pendingCount = 0;
        if (finishCallback != null)
            finishCallback.finish(finishId);
        // Cleared after the call, so a second finish does not notify again.
        finishCallback = null;
    }

    @Override
    public int getAudioChannelCount() {
        return channelCount;
    }

    @Override
    public PcmToOpusConverter setFinishCallBack(ICallback.FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }

    @Override
    public PcmToOpusConverter setErrorCallBack(ICallback.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }
}
