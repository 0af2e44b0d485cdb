/*
 * Strips a stream of Ogg-framed bytes down to its raw Opus payload. Each receiveVoiceData call
 * forwards the bytes untouched to the original-data callback and appends them to a reusable
 * buffer. Once at least one whole chunk is held, the code skips the 512-byte stream head (at
 * offset 0) and each chunk's 32-byte head, and hands the joined payload blocks to the process-data
 * callback. An incomplete trailing chunk stays buffered for the next call, but only while offsets
 * continue without a gap. The setters return this for chaining, and finish drops the callbacks and
 * buffer, so later data is ignored.
 */
package com.torsatec.penblesdk.viocedata.creator;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOut;
import com.torsatec.penblesdk.viocedata.IVoiceData;

import java.nio.ByteBuffer;

/**
 * 声音 ogg 数据转 opus 数据的转换器
 */
class OggToOpusConverter implements ISyncVoiceDataProcessOut<byte[], byte[]> {

    private IVoiceData<byte[]> originalDataCallback;
    private IVoiceData<byte[]> processDataCallback;
    private ICallback.ErrorCallback errorCallback;
    private ICallback.FinishCallback finishCallback;

    private final int channelCount;
    private final int blockBytes;  // 5 个 opus 包的长度
    private final int chunkBytes;  // 32 字节块头 + blockBytes
    private final int packetBytes; // 单个 opus 包的长度（每声道 80 字节）
    private ByteBuffer buffer = null; // 缓存区
    /**
     * Set when a call arrives at offset 0 and cleared once the 512-byte head has been skipped; it
     * stays set across calls that return early to wait for more data.
     */
    private boolean startOfStream = false;
    /**
     * Stream offset just past the last received bytes; a call whose offset differs means a gap or
     * restart, so the buffered remainder is discarded.
     */
    private long lastOffset = 0;

    /**
     *
     * @param channelCount 声道数
     */
    OggToOpusConverter(int channelCount) {
        this.channelCount = channelCount;
        // Mono example: packetBytes 80, blockBytes 400, chunkBytes 432; stereo gives 160, 800 and
        // 832.
        packetBytes = 80 * channelCount;
        blockBytes = packetBytes * 5;
        chunkBytes = blockBytes + 32;
        TntBleLog.i("ogg2opus", "Channel:" + channelCount);
    }

    @Override
    public void receiveVoiceData(byte[] oggData, long offset) {
        int dataLength = oggData == null ? 0 : oggData.length;
        // Nothing is done, not even the original-data forward, until a process callback is set.
        if (processDataCallback == null || oggData == null || dataLength == 0) return;

        if (originalDataCallback != null)
            originalDataCallback.receiveVoiceData(oggData, offset);

        if (lastOffset != offset && buffer != null) {
            buffer.clear();
        }
        lastOffset = oggData.length + offset;

        if (offset == 0) {      // 判断是否是流头部数据
            this.startOfStream = true;
        }

        // Allocated once, with capacity equal to the first call's length or two chunks plus the
        // head, whichever is larger (1376 bytes for mono); a later put that does not fit throws,
        // is reported as a buffer error, and those bytes are not added.
        if (buffer == null)
            buffer = ByteBuffer.allocate(Math.max(dataLength, chunkBytes * 2 + 512));
        try {
            buffer.put(oggData);
        } catch (Exception e) {
            TntBleLog.w("ogg2opus", e, "ByteBuffer put error");
            if (errorCallback != null)
                errorCallback.error(Constants.DataError.DATA_ERROR_BUFFER);
        }

        // 根据偏移值和当前数据长度判断是从哪里开始处理数据
        int pendingDecodeLength = buffer.position();
        long offsetEndBlock = offset + dataLength;
        // offsetBlockNum counts the whole chunks that end by the end of this data, past the head,
        // and later fixes the output offset; for mono, a first call of 1000 bytes at offset 0
        // gives (1000 - 512) / 432 = 1.
        int offsetBlockNum = 0;

        // 流头部为 512 字节
        if (offsetEndBlock > 512) {
            // 如果本次数据的偏移值大于一个头的大小,则判断本次偏移值是第几个块
            offsetBlockNum = (int) ((offsetEndBlock - 512) / chunkBytes);
        }
        // 当前缓存区的数据 < 一整块时,跳过本次数据的处理
        if (pendingDecodeLength < chunkBytes + (offsetBlockNum == 0 ? 512 : 0)) {
            // Waiting: the bytes stay buffered and startOfStream stays set; for mono, a first call
            // of 900 bytes waits because it is below 432 + 512 = 944.
            TntBleLog.d("ogg2opus", "dataLength:" + pendingDecodeLength + " add Temp");
            return;
        }
        buffer.flip();   // 重置游标到初始位置并记录最大值

        if (startOfStream){
            // 如果是流头部数据，传入的是头部文件信息,需要进行特殊处理.
            pendingDecodeLength -= 512;
        }

        // The bytes of a partial chunk, 488 % 432 = 56 in the example, are not decoded now but
        // kept by compact below.
        int dataLossLen = pendingDecodeLength % chunkBytes;
        TntBleLog.i("ogg2opus", "dataLen:" + pendingDecodeLength + ",dataLossLen:" + dataLossLen);

        // 处理收集后的数据
        ByteBuffer middleBuffer = ByteBuffer.allocate(pendingDecodeLength - dataLossLen);
        // Reading starts after the 512-byte head only for stream-start data, and the flag is
        // cleared so the head is skipped just once.
        buffer.position(startOfStream ? 512 : 0);
        startOfStream = false;
        // Each pass consumes exactly one chunk: 32 head bytes are skipped and blockBytes payload
        // bytes are copied.
        while (buffer.remaining() >= chunkBytes) {
            byte[] data = new byte[blockBytes];
            // 跳过 32 字节的块头
            buffer.position(buffer.position() + 32);
            buffer.get(data);
            try {
                middleBuffer.put(data);
            } catch (Exception e) {
                TntBleLog.w("ogg2opus", e,
                        "middleBuffer put error position:" + middleBuffer.position()
                                + ",limit:" + middleBuffer.limit());
                if (errorCallback != null)
                    errorCallback.error(Constants.DataError.DATA_ERROR_BUFFER);
            }
        }
        // compact moves the unread partial chunk to the front and leaves the buffer in write mode
        // for the next put.
        buffer.compact();
        // The middle buffer was sized for whole chunks including their heads, so it has room to
        // spare; after flip its limit is the payload actually copied, 400 bytes in the example.
        middleBuffer.flip();
        byte[] data = new byte[middleBuffer.limit()];
        middleBuffer.get(data);
        // The offset is the Opus byte position of the first emitted block: offsetBlockNum blocks
        // end here, so the example gives 1 * 400 - 400 = 0, and the next block starts at 400.
        processDataCallback.receiveVoiceData(data, (long) offsetBlockNum * blockBytes - data.length);
    }

    @Override
    public OggToOpusConverter setProcessDataCallBack(IVoiceData<byte[]> processDataCallback) {
        this.processDataCallback = processDataCallback;
        return this;
    }

    @Override
    public void finish(int finishId) {
        // After this, receiveVoiceData returns at once because the process callback is null.
        originalDataCallback = null;
        processDataCallback = null;
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
        // The finish callback fires once per finish and is cleared afterwards, so a second finish
        // does not repeat it.
        if (finishCallback != null)
            finishCallback.finish(finishId);
        finishCallback = null;
    }

    @Override
    public int getAudioChannelCount() {
        return channelCount;
    }

    @Override
    public OggToOpusConverter setOriginalDataCallBack(IVoiceData<byte[]> originalDataCallback) {
        this.originalDataCallback = originalDataCallback;
        return this;
    }

    @Override
    public OggToOpusConverter setFinishCallBack(ICallback.FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }

    @Override
    public OggToOpusConverter setErrorCallBack(ICallback.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }
}
