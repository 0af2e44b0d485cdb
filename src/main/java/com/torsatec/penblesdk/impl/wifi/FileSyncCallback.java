/*
 * Follows one file-sync request through its status replies (flag 12) and content replies (flag
 * 13), passing in-order content to the caller and advancing lastPosition by each packet's data
 * length. On a forward gap, ResendTask sets the agent's packetLossStopSync and asks the device to
 * stop. The sync then resumes from lastPosition through the stop reply, a final content packet or
 * the TimeoutWatchdog expiry. Each of those three tests and sets syncFinished first, so once one
 * has resumed, the others return.
 */
package com.torsatec.penblesdk.impl.wifi;

import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncContentRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.FileSyncStatusRsp;
import com.torsatec.penblesdk.utils.PkgUtils;
import com.torsatec.penblesdk.utils.TntBleLog;
import com.torsatec.penblesdk.utils.ThreadUtils;

import java.util.concurrent.ThreadPoolExecutor;

final class FileSyncCallback implements ResponseHandler {
    final WifiAgentImpl agent;
    /**
     * Offset the request began at; the last-packet check compares lastPosition with it to tell
     * whether any content arrived.
     */
    final int start;
    final boolean initResending;
    final long session;
    final int scene;
    final int end;
    final AgentCallback.OnResponseWifi statusCallback;
    final AgentCallback.OnResponseWifi contentCallback;
    final Runnable timerTask;
    /**
     * Offset expected in the next content packet; it grows only on in-order packets and is where
     * every resume restarts.
     */
    int lastPosition;
    /**
     * True from a detected gap until the next in-order packet; it blocks a second ResendTask and
     * holds back interim status replies and a bare last packet.
     */
    boolean resending;
    boolean syncFinished;
    /**
     * Countdown the watchdog lowers by 10 every 10 ms; startTimer refills it to 5000, so each
     * further gap pushes the timeout out.
     */
    long timeoutMillis;
    /**
     * Non-null only while a watchdog runs; stopTimer shuts it down and nulls it, which is how the
     * watchdog learns to quit.
     */
    ThreadPoolExecutor timerExecutor;


    FileSyncCallback(WifiAgentImpl agent, int start, boolean isResending, long sessionId, int deviceType, int endIndex,
                     AgentCallback.OnResponseWifi<FileSyncStatusRsp> syncStatusCallback,
                     AgentCallback.OnResponseWifi<FileSyncContentRsp> contentCallback) {
        this.agent = agent;
        this.start = start;
        this.initResending = isResending;
        this.session = sessionId;
        this.scene = deviceType;
        this.end = endIndex;
        this.statusCallback = syncStatusCallback;
        this.contentCallback = contentCallback;

        lastPosition = start;
        resending = isResending;
        syncFinished = false;

        timeoutMillis = 5000;
        timerExecutor = null;
        timerTask = new TimeoutWatchdog(this);
    }


    void startTimer() {
        timeoutMillis = 5000;
        if (timerExecutor == null) {
            timerExecutor = ThreadUtils.createExecutor("TimeoutSyncFileStopWifi");
            timerExecutor.execute(timerTask);
        }
    }

    void stopTimer() {
        if (timerExecutor != null) {
            timerExecutor.shutdown();
            timerExecutor = null;
        }
    }

    @Override
    public void onResponse(byte[] pkg) {
        final int flag = PkgUtils.readPkgFlag(pkg);
        switch (flag) {
            case 12:
                FileSyncStatusRsp rsp = null;
                try {
                    rsp = new FileSyncStatusRsp(pkg);
                } catch (Exception e) {
                    TntBleLog.e(WifiAgentImpl.TAG, e, "onFileStatusResponse Error");
                }

                // a missing or positive status ends the sync and releases the status response
                boolean syncFinished = true;
                if (rsp != null && rsp.getStatus() <= 0) {
                    syncFinished = false;
                } else {
                    agent.clientConnection.removeResponse(12);
                }

                // The local syncFinished is separate from the field, which this branch leaves
                // alone; during a resend, interim status replies are withheld and only a final or
                // null one reaches the caller.
                if (!resending || syncFinished) {
                    if (statusCallback != null) {
                        statusCallback.onCallback(rsp);
                    }
                }
                break;

            case 13:
                FileSyncContentRsp contentRsp = null;
                try {
                    contentRsp = new FileSyncContentRsp(pkg);
                } catch (Exception e) {
                    TntBleLog.e(WifiAgentImpl.TAG, e, "onFileContentResponse Error");
                }

                if (contentRsp != null) {
                    // Replies for another session are dropped without moving lastPosition or
                    // touching the timer.
                    if (contentRsp.getSessionId() != session) {
                        agent.logWarn("sessionId Mismatch:" + session + " this session:" + contentRsp);
                        return;
                    }
                    if (contentRsp.isLastPkg()) {
                        if (agent.packetLossStopSync) {
                            if (!this.syncFinished) {
                                this.syncFinished = true;
                                stopTimer();
                                agent.logInfo("---isPacketLossStopSync---");
                                ThreadUtils.execute(new FileSyncResumeTask(this), "wifiFileSync");
                            }
                        } else {
                            // Outside a loss stop, the last packet is delivered and flag 13
                            // released only if data arrived since start and no resend is pending;
                            // with start 0 and lastPosition still 0 it is dropped.
                            if (lastPosition != start && !resending) {
                                agent.clientConnection.removeResponse(13);
                                if (contentCallback != null) {
                                    contentCallback.onCallback(contentRsp);
                                }
                            }
                        }

                    } else {
                        int fileOffset = contentRsp.getOffset();
                        // Example: with lastPosition 1000, offset 1000 gives 0 (in order), offset
                        // 1536 gives 536 missing bytes, and offset 488 gives -512.
                        int lossPacketSize = fileOffset - lastPosition;

                        if (lossPacketSize != 0) {
                            agent.logWarn("lastPosition:" + lastPosition + " fileOffset:" + fileOffset + " lossPacketSize:" + lossPacketSize +
                                    " isPacketLossStopSync:" + agent.packetLossStopSync);

                            // A stop for this loss is already under way, so later gaps only refill
                            // the watchdog or start one.
                            if (agent.packetLossStopSync) {
                                startTimer();
                            } else {
                                // Only a positive gap starts recovery, and only once: resending
                                // stays true until an in-order packet arrives; a negative
                                // difference is simply dropped.
                                if (lossPacketSize >= 0 && !resending) {
                                    resending = true;
                                    agent.logWarn("start resend syncFileStart(sessionId:" + session + ",lastPosition:" + lastPosition + ")");
                                    ThreadUtils.execute(new ResendTask(this), "fileSyncLossPkgStop");
                                }
                            }
                        } else {
                            // An in-order packet ends any recovery and moves lastPosition past its
                            // data, e.g. 1000 plus 512 bytes gives 1512.
                            resending = false;
                            lastPosition = lastPosition + contentRsp.getPkgData().length;
                            if (contentCallback != null) {
                                contentCallback.onCallback(contentRsp);
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
