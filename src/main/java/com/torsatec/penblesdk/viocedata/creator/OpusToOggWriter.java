/*
 * Writes a stream of raw Opus bytes into an Ogg file through OggUtils, one packet of 80 bytes per
 * channel at a time. The writer is created and opened on the file path in the constructor and
 * destroyed in finish. Input that tiles whole packets is written at once. A fragment whose length
 * divides the packet length is held in a one-packet buffer until it fills. Offsets are only
 * forwarded to the original-data callback and are never used for writing.
 */
package com.torsatec.penblesdk.viocedata.creator;

import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.utils.OggUtils;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.viocedata.ICallback;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataProcessOutFile;
import com.torsatec.penblesdk.viocedata.IVoiceData;

import java.nio.ByteBuffer;

/**
 * 声音 opus 数据转 ogg 文件的写入器
 */
class OpusToOggWriter implements ISyncVoiceDataProcessOutFile<byte[]> {

    private IVoiceData<byte[]> originalDataCallback;
    private ICallback.FinishCallback finishCallback;
    private ICallback.ErrorCallback errorCallback;

    private final OggUtils oggWriter;
    private final int channelCount;
    private final String filePath;
    private final int packetBytes; // 单个 opus 包的长度（每声道 80 字节）
    /**
     * Holds one packet being built from fragments; null when nothing is pending.
     */
    private ByteBuffer buffer = null; // 缓存区

    OpusToOggWriter(String filePath, final int channelCount) {
        this.channelCount = channelCount;
        this.filePath = filePath;
        packetBytes = 80 * channelCount;
        oggWriter = OggUtils.create();
        oggWriter.init(filePath, this.channelCount);
        TntBleLog.i("opus2pcm", "Channel:" + channelCount);
    }

    @Override
    public void receiveVoiceData(byte[] data, long offset) {
        if (data == null || data.length == 0) return;

        // Mono example with packetBytes 80: 160 bytes tiles two packets and takes this path; 40
        // bytes divides 80 and is buffered below; 30 bytes neither tiles nor divides, so it is
        // dropped if a fragment was pending and otherwise throws.
        if (data.length >= packetBytes || packetBytes % data.length != 0) {
            if (buffer != null) {
                // A pending partial packet is flushed first; the current data is then written
                // below, unless it does not tile whole packets: such a chunk is dropped.
                oggWriter.putPkg(buffer.array(), buffer.limit());
                buffer.clear();
                buffer = null;
                if (data.length % packetBytes != 0) return;
            }
            if (data.length % packetBytes != 0)
                throw new RuntimeException("The data length of data must be a multiple of " + packetBytes);
            // Forwarded only once the chunk is known to be written, never for a dropped or
            // rejected chunk.
            if (originalDataCallback != null)
                originalDataCallback.receiveVoiceData(data, offset);
            // Each packet is copied to its own array and passed to putPkg separately.
            for (int index = 0; index < data.length; index += packetBytes) {
                byte[] packet = new byte[packetBytes];
                System.arraycopy(data, index, packet, 0, packetBytes);
                oggWriter.putPkg(packet, packetBytes);
            }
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
        // Position reaches packetBytes only when the stored fragments sum to exactly one packet.
        if (buffer.position() < packetBytes) return;  // 当前缓存区的数据 < 一整块时,跳过本次数据的处理

        // The limit equals the capacity here, so a full packetBytes bytes is written; on the flush
        // path above, the same call can include trailing zero bytes that the fragments never
        // filled.
        oggWriter.putPkg(buffer.array(), buffer.limit());
        buffer.clear();
        buffer = null;
    }

    @Override
    public int getAudioChannelCount() {
        return channelCount;
    }

    @Override
    public String getAudioOutFilePath() {
        return filePath;
    }

    @Override
    public void finish(int finishId) {
        originalDataCallback = null;
        // The writer is destroyed before the finish callback runs.
        oggWriter.destroy();
        if (buffer != null) {
            buffer.clear();
            buffer = null;
        }
        if (finishCallback != null)
            finishCallback.finish(finishId);
        finishCallback = null;
    }

    @Override
    public OpusToOggWriter setOriginalDataCallBack(IVoiceData<byte[]> originalDataCallback) {
        this.originalDataCallback = originalDataCallback;
        return this;
    }

    @Override
    public OpusToOggWriter setFinishCallBack(ICallback.FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
        return this;
    }

    @Override
    public OpusToOggWriter setErrorCallBack(ICallback.ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
        return this;
    }
}
