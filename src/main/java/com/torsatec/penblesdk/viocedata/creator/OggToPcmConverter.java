/*
 * Unwraps an Ogg-framed byte stream the same way as the Opus converter and can also decode the
 * payload to PCM. Data is buffered until whole 32-byte-headed chunks are held, and the 512-byte
 * stream head is skipped at offset 0. Each chunk's payload goes to the middle callback as Opus
 * bytes. Split into per-packet pieces, it also goes through the Opus decoder to the process
 * callback as PCM samples. Either output can be used alone; with neither set, calls return at
 * once. The decoder is created in the constructor and released in finish.
 */
package com.torsatec.penblesdk.viocedata.creator;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.OpusDecoder;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcess2Out;
import com.torsatec.penblesdk.viocedata.IVoiceData;

import java.nio.ByteBuffer;
import java.nio.ShortBuffer;

/**
 * 声音 ogg 数据转 opus 数据及转 PCM 的转换器
 */
class OggToPcmConverter implements ISyncVoiceDataProcess2Out<byte[], byte[], short[]> {

    private IVoiceData<byte[]> originalDataCallback;
    private IVoiceData<byte[]> middleDataCallback;
    private IVoiceData<short[]> processDataCallback;
    private ICallback.ErrorCallback errorCallback;
    private ICallback.FinishCallback finishCallback;

    /**
     * One decoder per converter, created for channelCount channels, shared by all calls and
     * released in finish.
     */
    private final OpusDecoder decoder;
    private final int channelCount;
    private final int blockBytes;  // 5 个 opus 包的长度
    private final int chunkBytes;  // 32 字节块头 + blockBytes
    private final int packetBytes; // 单个 opus 包的长度（每声道 80 字节）
    private ByteBuffer buffer = null; // 缓存区
    /**
     * Set by a call at offset 0 and cleared after the 512-byte head is skipped; it survives calls
     * that return early.
     */
    private boolean startOfStream = false;
    /**
     * End offset of the previous call; a non-matching offset discards the buffered remainder.
     */
    private long lastOffset = 0;

    /**
     *
     * @param channelCount 声道数
     */
    OggToPcmConverter(int channelCount) {
        this.channelCount = channelCount;
        // Mono: packets of 80 bytes, blocks of 400, chunks of 432; stereo gives 160, 800 and 832.
        packetBytes = 80 * channelCount;
        blockBytes = packetBytes * 5;
        chunkBytes = blockBytes + 32;
        TntBleLog.i("ogg2pcm", "Channel:" + channelCount);
        decoder = OpusDecoder.create(channelCount);
    }

    @Override
    public void receiveVoiceData(byte[] oggData, long offset) {
        int dataLength = oggData == null ? 0 : oggData.length;
        // && binds tighter than ||, so the call returns when both output callbacks are missing or
        // when the input is null or empty.
        if (middleDataCallback == null && processDataCallback == null
                || oggData == null || dataLength == 0)
            return;

        if (originalDataCallback != null)
            originalDataCallback.receiveVoiceData(oggData, offset);

        if (lastOffset != offset && buffer != null) {
            buffer.clear();
        }
        lastOffset = oggData.length + offset;

        if (offset == 0) {      // 判断是否是流头部数据
            this.startOfStream = true;
        }

        if (buffer == null)
            buffer = ByteBuffer.allocate(Math.max(dataLength, chunkBytes * 2 + 512));
        try {
            buffer.put(oggData);
        } catch (Exception e) {
            TntBleLog.w("ogg2pcm", e, "ByteBuffer put error");
            if (errorCallback != null)
                errorCallback.error(Constants.DataError.DATA_ERROR_BUFFER);
        }

        // 根据偏移值和当前数据长度判断是从哪里开始处理数据
        int pendingDecodeLength = buffer.position();
        long offsetEndBlock = offset + dataLength;
        // Whole chunks ending by the end of this data, past the head; a first 1000-byte mono call
        // gives (1000 - 512) / 432 = 1.
        int offsetBlockNum = 0;

        // 流头部为 512 字节
        if (offsetEndBlock > 512) {
            // 如果本次数据的偏移值大于一个头的大小,则判断本次偏移值是第几个块
            offsetBlockNum = (int) ((offsetEndBlock - 512) / chunkBytes);
        }
        // 当前缓存区的数据 < 一整块时,跳过本次数据的处理
        if (pendingDecodeLength < chunkBytes + (offsetBlockNum == 0 ? 512 : 0)) {
            // Waiting for a full chunk (plus the head before the first chunk, 944 bytes for mono);
            // startOfStream stays set.
            TntBleLog.d("ogg2pcm", "dataLength:" + pendingDecodeLength + " add Temp");
            return;
        }
        buffer.flip();   // 重置游标到初始位置并记录最大值

        if (startOfStream){
            // 如果是流头部数据，传入的是头部文件信息,需要进行特殊处理.
            pendingDecodeLength -= 512;
        }

        // Bytes of a trailing partial chunk are left for compact to keep; 488 bytes after the head
        // leave 56.
        int dataLossLen = pendingDecodeLength % chunkBytes;
        TntBleLog.i("ogg2pcm", "dataLen:" + pendingDecodeLength + ",dataLossLen:" + dataLossLen);

        // 处理收集后的数据
        ByteBuffer middleBuffer = null;
        // Each output buffer exists only when its callback is set, and the null checks below use
        // these buffers to decide what to produce.
        if (middleDataCallback != null)
            middleBuffer = ByteBuffer.allocate(pendingDecodeLength - dataLossLen);
        // The PCM buffer holds 4 shorts per input byte including chunk heads: one mono chunk of
        // 432 bytes gives 1728 shorts, above the 400 * 4 = 1600 the 8-to-1 rule gives for its
        // payload; more decoded samples than this raise the buffer error.
        ShortBuffer shortBuffer = null;
        if (processDataCallback != null) {
            // PCM 的字节长度是 opus 的 8 倍，用 short 存储所以除 2
            shortBuffer = ShortBuffer.allocate((pendingDecodeLength - dataLossLen) * 8 / 2);
        }
        // The head is skipped only for stream-start data, and the flag is cleared so it is skipped
        // once.
        buffer.position(startOfStream ? 512 : 0);
        startOfStream = false;
        while (buffer.remaining() >= chunkBytes) {
            byte[] data = new byte[blockBytes];
            // 跳过 32 字节的块头
            buffer.position(buffer.position() + 32);
            buffer.get(data);
            if (middleBuffer != null) {
                try {
                    middleBuffer.put(data);
                } catch (Exception e) {
                    TntBleLog.w("ogg2pcm", e,
                            "middleBuffer put error position:" + middleBuffer.position()
                                    + ",limit:" + middleBuffer.limit());
                    if (errorCallback != null)
                        errorCallback.error(Constants.DataError.DATA_ERROR_BUFFER);
                }
            }
            /*
             * 将数据转码成 PCM
             */
            if (shortBuffer != null) {
                // A block holds five packets of packetBytes each; they are copied out and decoded
                // one by one, in order, at byte offsets 0, 80, 160, 240 and 320 for mono.
                for (int decodeBytes = 0; decodeBytes < blockBytes; decodeBytes += packetBytes) {
                    byte[] decodeData = new byte[packetBytes];
                    System.arraycopy(data, decodeBytes, decodeData, 0, packetBytes);
                    short[] pcmData = decoder.decode(decodeData);
                    try {
                        shortBuffer.put(pcmData);
                    } catch (Exception e) {
                        TntBleLog.w("ogg2pcm", e,
                                "resultBuffer put error position:" + shortBuffer.position()
                                        + ",limit:" + shortBuffer.limit());
                        if (errorCallback != null)
                            errorCallback.error(Constants.DataError.DATA_ERROR_BUFFER);
                    }
                }
            }
        }
        // Keeps the unread partial chunk at the front for the next call and returns the buffer to
        // write mode.
        buffer.compact();
        if (middleDataCallback != null) {
            middleBuffer.flip();
            byte[] data = new byte[middleBuffer.limit()];
            middleBuffer.get(data);
            // Opus byte offset of the first emitted block; one mono block ending here gives 1 *
            // 400 - 400 = 0.
            middleDataCallback.receiveVoiceData(data, offsetBlockNum * blockBytes - data.length);
        }
        if (processDataCallback != null) {
            shortBuffer.flip();
            short[] shorts = new short[shortBuffer.limit()];
            shortBuffer.get(shorts);
            // The same position in shorts using 4 shorts per Opus byte: one mono block gives 1 *
            // 400 * 4 - shorts.length, which is 0 when 1600 samples were decoded.
            processDataCallback.receiveVoiceData(shorts, offsetBlockNum * blockBytes * 8 / 2 - shorts.length);
        }
    }

    @Override
    public OggToPcmConverter setOriginalDataCallBack(IVoiceData<byte[]> originalDataCallback) {
        this.originalDataCallback = originalDataCallback;
        return this;
    }

    @Override
    public OggToPcmConverter setProcessDataCallBack(IVoiceData<short[]> processDataCallback) {
        this.processDataCallback = processDataCallback;
        return this;
    }

    @Override
    public void finish(int finishId) {
        originalDataCallback = null;
        processDataCallback = null;
        // The decoder is released after the process callback is cleared and before the finish
        // callback runs.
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
    public ISyncVoiceDataProcess2Out<byte[], byte[], short[]> setMiddleDataCallBack
            (IVoiceData<byte[]> middleDataCallback) {
        this.middleDataCallback = middleDataCallback;
        return this;
    }

    @Override
    public OggToPcmConverter setFinishCallBack(ICallback.FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }

    @Override
    public OggToPcmConverter setErrorCallBack(ICallback.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }
}
