/*
 * Decodes raw Opus bytes to 16-bit PCM samples, one packet of 80 bytes per channel at a time. Data
 * that tiles whole packets is decoded at once. A fragment whose length divides the packet length
 * is held until a full packet is assembled. Each decoded batch goes to the process-data callback
 * with an offset of four samples per input byte, following the 8-to-1 PCM-to-Opus size rule.
 * Without a process callback nothing happens, not even the original-data forward; finish releases
 * the decoder and drops the callbacks.
 */
package com.torsatec.penblesdk.viocedata.creator;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.OpusDecoder;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOut;
import com.torsatec.penblesdk.viocedata.IVoiceData;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * 声音 opus 数据转 PCM 的转换器
 */
class OpusToPcmConverter implements ISyncVoiceDataProcessOut<byte[], short[]> {

    private IVoiceData<byte[]> originalDataCallback;
    private IVoiceData<short[]> processDataCallback;
    private ICallback.ErrorCallback errorCallback;
    private ICallback.FinishCallback finishCallback;

    /**
     * One decoder per converter, created for channelCount channels and released in finish.
     */
    private final OpusDecoder decoder;
    private final int channelCount;
    private final int packetBytes; // 单个 opus 包的长度（每声道 80 字节）
    private ByteBuffer buffer = null; // 缓存区

    /**
     *
     * @param channelCount 声道数
     */
    OpusToPcmConverter(int channelCount) {
        this.channelCount = channelCount;
        packetBytes = 80 * channelCount;
        decoder = OpusDecoder.create(channelCount);
        TntBleLog.i("opus2pcm", "Channel:" + channelCount);
    }

    @Override
    public void receiveVoiceData(byte[] data, long offset) {
        if (processDataCallback == null || data == null || data.length == 0) return;

        // Mono example with packetBytes 80: 160 bytes decodes two packets into one array; 40 bytes
        // is buffered below; 30 bytes is dropped if a fragment was pending and otherwise throws.
        if (data.length >= packetBytes || packetBytes % data.length != 0) {
            if (buffer != null) {
                // A pending partial packet is decoded first, its output offset taken from the
                // current call's offset; the current data is then decoded below, unless it does
                // not tile whole packets: such a chunk is dropped.
                short[] pcmData = decoder.decode(buffer.array());
                processDataCallback.receiveVoiceData(pcmData, offset * 8 / 2);
                buffer.clear();
                buffer = null;
                if (data.length % packetBytes != 0) return;
            }
            if (data.length % packetBytes != 0)
                throw new RuntimeException("The data length of data must be a multiple of " + packetBytes);
            if (originalDataCallback != null)
                originalDataCallback.receiveVoiceData(data, offset);
            // Room for 4 shorts per input byte, 640 for two mono packets; all packets are gathered
            // so the callback fires once per call, with offset 160 bytes becoming sample 640.
            ShortBuffer shortBuffer = ShortBuffer.wrap(new short[data.length * 8/2]);
            for (int decodeBytes = 0; decodeBytes < data.length; decodeBytes += packetBytes) {
                byte[] decodeData = new byte[packetBytes];
                System.arraycopy(data, decodeBytes, decodeData, 0, packetBytes);
                short[] pcmData = decoder.decode(decodeData);
                // An overflowing put is only printed, not reported to the error callback, and that
                // packet's samples are not added.
                try {
                    shortBuffer.put(pcmData);
                } catch (Exception e) {
                    // ignore Exception
                    e.printStackTrace();
                }
            }
            // Only the samples the decoder filled are delivered.
            processDataCallback.receiveVoiceData(Arrays.copyOf(shortBuffer.array(), shortBuffer.position()), offset * 8 / 2);
            shortBuffer.clear();
            return;
        }
        // Fragments are forwarded as they arrive, before a full packet exists.
        if (originalDataCallback != null)
            originalDataCallback.receiveVoiceData(data, offset);
        TntBleLog.d("opus2pcm", "dataLength<" + packetBytes + " add Temp");
        // Capacity is exactly one packet; mixed fragment sizes such as 40 + 20 + 40 overflow it,
        // which is reported as a buffer error, and that fragment is not stored.
        if (buffer == null)
            buffer = ByteBuffer.wrap(new byte[packetBytes]);
        try {
            buffer.put(data);  // 数据缓存起来
        } catch (Exception e) {
            TntBleLog.w("opus2pcm", e, "ByteBuffer put error");
            if (errorCallback != null)
                errorCallback.error(Constants.DataError.DATA_ERROR_BUFFER);
        }
        if (buffer.position() < packetBytes) return;  // 当前缓存区的数据 < 一整块时,跳过本次数据的处理

        // Position equals the capacity here, so array() is the whole packet; the offset used is
        // that of the fragment that completed it, so fragments at 0 and 40 give 40 * 4 = 160.
        short[] pcmData = decoder.decode(buffer.array());
        processDataCallback.receiveVoiceData(pcmData, offset * 8 / 2);
        buffer.clear();
        buffer = null;
    }

    @Override
    public OpusToPcmConverter setOriginalDataCallBack(IVoiceData<byte[]> originalDataCallback) {
        this.originalDataCallback = originalDataCallback;
        return this;
    }

    @Override
    public OpusToPcmConverter setProcessDataCallBack(IVoiceData<short[]> processDataCallback) {
        this.processDataCallback = processDataCallback;
        return this;
    }

    @Override
    public void finish(int finishId) {
        originalDataCallback = null;
        processDataCallback = null;
        // The process callback is cleared first, so later receiveVoiceData calls return before
        // they reach the released decoder.
        decoder.release();
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
        if (finishCallback != null)
            finishCallback.finish(finishId);
        finishCallback = null;
    }

    @Override
    public int getAudioChannelCount() {
        return channelCount;
    }

    @Override
    public OpusToPcmConverter setFinishCallBack(ICallback.FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }

    @Override
    public OpusToPcmConverter setErrorCallBack(ICallback.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }
}
