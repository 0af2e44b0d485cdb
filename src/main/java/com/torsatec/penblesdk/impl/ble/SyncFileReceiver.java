/*
 * Consumes the packets of one file sync session: type 1 packets carry head and tail responses
 * (commands 28 and 29), and type 2 packets carry position-tagged data passed to voiceSink. A
 * position gap schedules SyncStopTask, which stops the sync, sets agent.syncFileRunning and starts
 * a watch thread running TimeoutWatchTask. While that flag is set, a tail response, an end packet,
 * the stop reply or the watch timeout can each restart the sync from lastPosition, and
 * stopRequested lets only the first of them do so.
 */
package com.torsatec.penblesdk.impl.ble;

import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncFileHeadRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.SyncFileTailRsp;
import com.torsatec.penblesdk.utils.TntBleCommUtils;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.ThreadUtils;
import com.torsatec.penblesdk.viocedata.ISyncVoiceDataKeepOut;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * 语音同步接收处理器
 */
class SyncFileReceiver implements PacketHandler {
    final BleAgentImpl agent;
    /**
     * Position the session began at; while lastPosition still equals it, no data has been accepted
     * yet.
     */
    final long initialPosition;
    final long sessionId;
    final long lastOffset;
    final AgentCallback.OnRequest request;
    final AgentCallback.OnResponse headResponse;
    final AgentCallback.OnResponse tailResponse;
    final ISyncVoiceDataKeepOut voiceSink;

    /**
     * Next expected data position, advanced by each accepted payload's length and passed to every
     * restart.
     */
    long lastPosition;
    /**
     * Each restart path checks this flag and then sets it, so a receiver schedules at most one
     * restart.
     */
    boolean stopRequested;
    /**
     * True while a gap recovery is pending; it withholds successful heads and the finish call, and
     * the next in-order packet clears it.
     */
    boolean resending;
    long timeoutMillis;
    ThreadPoolExecutor watchExecutor;
    final Runnable watchTask;

    SyncFileReceiver(BleAgentImpl agent, long position, boolean resending, long sessionId,
                     long lastOffset, AgentCallback.OnRequest request,
                     AgentCallback.OnResponse headResponse, AgentCallback.OnResponse tailResponse,
                     ISyncVoiceDataKeepOut voiceSink) {
        this.agent = agent;
        this.initialPosition = position;
        this.resending = resending;
        this.sessionId = sessionId;
        this.lastOffset = lastOffset;
        this.request = request;
        this.headResponse = headResponse;
        this.tailResponse = tailResponse;
        this.voiceSink = voiceSink;
        this.lastPosition = position;
        this.stopRequested = false;
        this.timeoutMillis = 5000L;
        this.watchExecutor = null;
        this.watchTask = new TimeoutWatchTask(this);
    }

    /**
     * Each call rewinds the countdown to 5000 ms, so repeated gaps keep the watch alive; a new
     * executor and watch task start only when none is running.
     */
    void startTimeoutWatch() {
        timeoutMillis = 5000L;
        if (watchExecutor == null) {
            watchExecutor = ThreadUtils.createExecutor("TimeoutSyncFileStop");
            watchExecutor.execute(watchTask);
        }
    }

    /**
     * TimeoutWatchTask polls this field and, once it is null or shut down, exits its loop without
     * restarting.
     */
    void stopWatchExecutor() {
        if (watchExecutor != null) {
            watchExecutor.shutdown();
            watchExecutor = null;
        }
    }

    @Override
    public void handlePacket(byte[] data) {
        int type = TntBleCommUtils.getInstance().readByte(data, 0);
        if (type == 1) {
            int cmd = TntBleCommUtils.getInstance().readCommandId(data, 1);
            if (cmd == 28) {   //回应报文头
                SyncFileHeadRsp rsp = null;
                try {
                    rsp = new SyncFileHeadRsp(data);
                } catch (Exception e) {
                    TntBleLog.e("BleAgentImpl", e, "---SyncFileHeadRsp---(%s)", e.getLocalizedMessage());
                }
                boolean allow = false;
                // A head that fails to parse or has a positive status drops the pending tail entry
                // (command 29) and is reported even during a resend.
                if (rsp == null || rsp.getStatus() > 0) {
                    agent.bleController.removePending(29);
                    allow = true;
                }
                if (!resending || allow) {
                    if (headResponse != null)
                        headResponse.onCallback(rsp);
                }
            } else if (cmd == 29) { // 回应报文尾
                // A tail that arrives during recovery, or before any data, restarts the sync from
                // lastPosition instead of ending the session.
                if (agent.syncFileRunning || lastPosition == initialPosition) {
                    if (!stopRequested) {
                        stopRequested = true;
                        stopWatchExecutor();
                        ThreadUtils.execute(new ResumeSyncTask(this), "syncFileStart");
                    }
                } else {
                    // Normal end: the pending tail entry is cleared, and the parsed tail, which is
                    // null if parsing failed, is reported through ThreadUtils.
                    agent.bleController.removePending(29);
                    if (tailResponse != null){
                        SyncFileTailRsp rsp = null;
                        try {
                            rsp = new SyncFileTailRsp(data);
                        } catch (Exception e) {
                            TntBleLog.e("BleAgentImpl", e, "---SyncFileTailRsp---(%s)", e.getLocalizedMessage());
                        }
                        ThreadUtils.execute(new TailRspDispatchTask(this, rsp),"syncFileTailRsp");
                    }
                }
            }
        } else if (type == 2) { // 数据包
            int pos = 1;
            // From protocol version 7, a 4-byte session id follows the type byte and moves the
            // position field from offset 1 to offset 5; packets from another session are dropped.
            if (agent.portVersion >= 7) { // 协议版本不低于7时数据包带sessionId
                long curSessionId = TntBleCommUtils.getInstance().readUInt32(data, pos);
                pos += 4;
                if (sessionId != curSessionId) {
                    agent.logWarning("---sessionId miss match--- sessionId:" + sessionId + "  curSessionId:" + curSessionId);
                    return;
                }
            }
            long curPosition = TntBleCommUtils.getInstance().readUInt32(data, pos);
            pos += 4;
            //0xFFFFFFFF说明采集结束了
            if (curPosition == 4294967295L) {  // 结束符
                int code = TntBleCommUtils.getInstance().readByte(data, pos + 1);
                agent.logWarning("EMPTY_PACKAGE,code: " + code);
                if (agent.syncFileRunning) {   //重新同步
                    if (!stopRequested) {
                        // During recovery, code 1 leaves the restart to the stop reply or the
                        // watch timeout.
                        if ((code != 1)) {  //重新发起同步文件
                            stopRequested = true;
                            stopWatchExecutor();
                            agent.logInfo("---isPacketLossStopSync---");
                            ThreadUtils.execute(new RetrySyncTask(this), "syncFileStart");
                        }
                    }
                } else {
                    if (lastPosition != initialPosition && !resending) {
                        voiceSink.finish(code);
                    }
                }
            } else {
                // Gap between the received and expected positions, e.g. lastPosition 1000 and
                // curPosition 1200 give 200; a curPosition of 800 gives -200, which is only logged
                // outside recovery.
                long lossPacketSize = curPosition - lastPosition;
                if (lossPacketSize != 0) { //丢包
                    agent.logWarning("lastPosition:" + lastPosition + " fileOffset:" + curPosition + " lossPacketSize:" + lossPacketSize + " isPacketLossStopSync:" + agent.syncFileRunning);
                    if (agent.syncFileRunning) {
                        startTimeoutWatch();
                    } else {
                        if (lossPacketSize >= 0 && !resending) {
                            resending = true;
                            agent.logWarning("start resend syncFileStart(sessionId:" + sessionId + ",lastPosition:" + lastPosition + ")");
                            ThreadUtils.execute(new SyncStopTask(this), "fileSyncLossPkgStop");
                        }

                    }
                } else {
                    resending = false;
                    // The length byte follows the position and is clamped to the bytes left, e.g.
                    // a 20-byte packet with its payload at offset 10 and a length of 15 copies 10
                    // bytes.
                    int dataLen = TntBleCommUtils.getInstance().readByte(data, pos); // 数据包的数据字段长度
                    pos++;
                    if (dataLen + pos > data.length) {
                        dataLen = data.length - pos;
                    }
                    byte[] dealData = new byte[dataLen];
                    System.arraycopy(data, pos, dealData, 0, dealData.length);
                    lastPosition += dealData.length;
                    voiceSink.receiveVoiceData(dealData, curPosition);
                }
            }
        }
    }
}
