/*
 * Drives an OTA file push to the connected device over BLE through one shared instance. startPush
 * opens and checks the file; sendStart then sends command 50 and installs one handler for replies
 * 50 and 52. A nonzero 50 status aborts the push, while each 52 reply names a byte range that
 * sendPackets streams from a single-thread pool in 80-byte chunks, or parks for an already running
 * loop. When the range or file ends, sendFinish runs FinishSendTask on its own pool, and its
 * callbacks report the outcome. Failures go through onPushError, which tears down the file, pool
 * and handlers before telling the listener.
 */
package com.torsatec.penblesdk.utils;

import android.annotation.SuppressLint;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.torsatec.penblesdk.Constants;
import com.torsatec.penblesdk.entity.AgentCallback;
import com.torsatec.penblesdk.entity.bean.blepkg.response.AppFotaPackRsp;
import com.torsatec.penblesdk.entity.bean.blepkg.response.AppFotaPushRsp;
import com.torsatec.penblesdk.entity.packet.NamedContactPacket;
import com.torsatec.penblesdk.impl.ble.BleController;
import com.torsatec.penblesdk.impl.ble.PacketHandler;
import com.torsatec.penblesdk.impl.ble.PacketListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OtaPushHelper {
    static final String TAG = "OtaPushHelper";
    /**
     * True while a push is active. startPush refuses a new push while it is set, and the cleanup
     * paths clear it.
     */
    boolean sending = false;
    /**
     * Set by cancel and cleared by startPush. The send loop checks it on exit, and it selects
     * finish mode 1 over 0.
     */
    boolean userInterrupted = false;
    private String fileName;
    private String fileMd5;
    private long fileSize;
    private ExecutorService executor;
    AgentCallback.BleAgentOtaPushListener otaListener;
    /**
     * Uid derived from the file path; replies carrying any other uid are ignored.
     */
    long otaUid;
    /**
     * Open from startPush until the push ends; the send loop stops once it becomes null.
     */
    RandomAccessFile otaFile;
    private String filePath;
    private static OtaPushHelper instance;
    /**
     * Range currently being sent, end exclusive, and -1 before the first request. An end of 0
     * means read to end of file.
     */
    private long startOffset = -1;
    private long endOffset = -1;
    /**
     * A later range request parked for the running loop. Both at 0 or above means one is waiting;
     * the loop takes it and resets both to -1.
     */
    private long pendingStartOffset = -1;
    private long pendingEndOffset = -1;
    /**
     * Speed counters reset by sendStart; a startTime of 0 means no packet has been sent yet.
     */
    long sentBytes = 0;
    long startTime = 0;
    private boolean sendDelayEnabled = false;

    /**
     * Announces the push and sets up reply handling. Each reply is checked in order: the port byte
     * must be 1, the short after it is the command id, and the parsed uid must equal otaUid.
     */
    private void sendStart() {
        final BleController ble = BleController.getCurrentInstance();
        if (ble == null) {
            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_BT_DISCONNECT);
            return;
        }
        sentBytes = 0;
        startTime = 0;
        long uid = FileIOUtilsHelper.getFileUid(filePath);
        otaUid = uid;
        // The title and release notes given to startPush travel here as fileName and fileMd5, with
        // the uid also passed in int form.
        NamedContactPacket packet = new NamedContactPacket(uid, fileName, fileMd5, fileSize, (int) uid);
        // The one handler registered for command ids 50 and 52 answers the device's later messages
        // for the whole push.
        boolean success = ble.sendRequest(new int[]{50, 52}
                , packet.toBytes(), new PacketListener() {
            @Override
            public void onChunk(byte[] value, int type) {
                // A nonzero type means the request itself failed, and the push ends.
                if (type != 0)
                    onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
            }
        }, new PacketHandler() {
            @Override
            public void handlePacket(byte[] result) {
                int portId = TntBleCommUtils.getInstance().readByte(result, 0);
                if (portId != 1) {
                    TntBleLog.w(TAG, "portType miss match " + portId + "!=local:1");
                    return;
                }
                int cmdId = TntBleCommUtils.getInstance().readShort(result, 1);
                switch (cmdId) {
                    case 50:
                        AppFotaPushRsp push;
                        try {
                            push = new AppFotaPushRsp(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        if (push.getUid() != otaUid) {
                            return;
                        }
                        int status = push.getStatus();
                        // Status 0 changes nothing here; data only flows once a 52 reply names a
                        // range.
                        if (status == 0) {
                            break;
                        }
                        // Any other status aborts: the file and send pool are torn down here
                        // before handleDeviceStatus maps the code and onPushError notifies the
                        // listener.
                        sending = false;
                        if (otaFile != null) {
                            try {
                                otaFile.close();
                            } catch (IOException e) {
                            }
                            otaFile = null;
                        }
                        if (executor != null && !executor.isShutdown()) {
                            executor.shutdown();
                        }
                        executor = null;
                        handleDeviceStatus(status);
                        break;
                    case 52:
                        AppFotaPackRsp pack;
                        try {
                            pack = new AppFotaPackRsp(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        if (pack.getUid() != otaUid) {
                            TntBleLog.w(TAG, "uid miss match " + pack.getUid() + "!=local:" + otaUid);
                            return;
                        }
                        long start = pack.getStart();
                        long end = pack.getEnd();
                        // An end past the file becomes 0, meaning send to end of file. For
                        // example, fileSize 1000 with end 1200 becomes 0, so the loop runs until
                        // read returns -1.
                        if (end > fileSize)
                            end = 0;
                        // A running send loop picks up the requested range itself
                        if (executor != null && !executor.isShutdown() && otaFile != null) {
                            // The parked range also makes a write that is stuck retrying give up
                            // its chunk.
                            pendingStartOffset = start;
                            pendingEndOffset = end;
                            break;
                        }
                        // With no loop running, a new send loop starts on this range.
                        sendPackets(start, end);
                        break;
                }
            }
        });
        // If the request could not be sent, the push ends at once.
        if (!success) {
            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_COMMAND_FAIL);
        }
    }

    /**
     * Sends finish mode 1 after a cancel and 0 otherwise; this is also the normal end of a
     * transfer.
     */
    private void notifyFinishOnInterrupt() {
        sendFinish(userInterrupted ? 1 : 0);

    }

    /**
     * Stops a push. With no running send loop it reports the interrupt itself, sending finish mode
     * 1 if a push was active, and closes the file. With a running loop it only shuts the pool
     * down; the loop then sees userInterrupted on exit and sends the finish and the error itself.
     */
    public void cancel() {
        // Set first, so a loop that exits on the shutdown below already sees it.
        userInterrupted = true;
        if (executor == null || executor.isShutdown()) {
            if (sending) {
                notifyFinishOnInterrupt();
                onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
            }
            sending = false;
            if (otaFile != null) {
                try {
                    otaFile.close();
                } catch (IOException e) {
                }
                otaFile = null;
            }
        } else {
            executor.shutdown();
        }
        // Cleared in both branches; the loop also stops when executor is null.
        executor = null;
    }

    public boolean isSending() {
        return sending;
    }

    /**
     * Stops any running send loop, then sends the finish command, with sendResult as its mode, on
     * a fresh one-thread pool with a one-slot queue. The pool is passed to FinishSendTask because
     * shutting it down is how FinishResponseCallback stops the retries. With no BLE controller,
     * nothing is sent and nothing is reported.
     */
    @SuppressLint("HandlerLeak")
    private void sendFinish(final int sendResult) {
        TntBleLog.i(TAG, "sendFinish:" + sendResult);
        // shutdown does not interrupt a running task, so when the send loop calls this on its own
        // pool it keeps running until its own break.
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
            executor = null;
        }
        final BleController ble = BleController.getCurrentInstance();
        if (ble == null)
            return;
        ThreadFactory timeThreadFactory = new ThreadFactoryBuilder()
                .setNameFormat("tnt-sendFinish-pool-%d").build();
        final ThreadPoolExecutor singlePool = new ThreadPoolExecutor(1, 1,
                0l, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1), timeThreadFactory, new ThreadPoolExecutor.AbortPolicy());
        singlePool.execute(new FinishSendTask(this, singlePool, ble, sendResult));
    }

    /**
     * Lazily creates the shared helper; the second null check under the lock stops two threads
     * that both saw null from each creating one.
     */
    public static OtaPushHelper getInstance() {
        if (instance == null) {
            synchronized (OtaPushHelper.class) {
                if (instance == null)
                    instance = new OtaPushHelper();
            }
        }
        return instance;
    }

    // Adds a 10 ms pause after each sent packet
    public void setSendDelay(boolean enabled) {
        // The loop reads this before each next packet, so a change applies to a push already in
        // progress.
        sendDelayEnabled = enabled;
    }

    /**
     * Starts a push of the file at path fileName. Errors after the first check go through
     * onPushError, so sending is set first for onPushError to reset it.
     */
    public void startPush(String fileName, String title, String releaseNotes, AgentCallback.BleAgentOtaPushListener listener) {
        // A second push while one is running is refused, with RESTART sent straight to the new
        // listener and the running push left untouched.
        if (isSending()) {
            if (listener != null)
                listener.otaPushError(Constants.OtaPushError.OTA_PUSH_ERROR_RESTART);
            return;
        }
        sending = true;
        userInterrupted = false;
        this.otaListener = listener;

        File file = new File(fileName);
        if (!file.exists()) {
            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_NOT_EXISTS);
            return;
        }
        try {
            otaFile = new RandomAccessFile(file, "r");
            fileSize = otaFile.length();
        } catch (IOException e) {
            TntBleLog.e(TAG, e);
            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
            return;
        }
        // An empty file is rejected before anything is sent.
        if (fileSize <= 0) {
            sending = false;
            if (otaFile != null) {
                try {
                    otaFile.close();
                } catch (IOException e) {
                }
                otaFile = null;
            }
            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
            return;
        }
        this.filePath = fileName;
        this.fileName = title;
        this.fileMd5 = releaseNotes;
        this.otaListener = listener;
        // Catches a cancel() made from another thread after the flag was cleared above.
        if (userInterrupted) {
            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
            return;
        }

        sendStart();
    }

    /**
     * Starts the send loop for the range start to end (end exclusive) on a new one-thread pool
     * stored in executor; that stored pool tells later 52 replies to park their range. The loop
     * reads startOffset and endOffset from the fields rather than from its parameters, so a parked
     * range can replace them.
     */
    private void sendPackets(long start, long end) {
        // A cancel that landed before the loop began is reported here, with finish mode 1.
        if (sending && userInterrupted) {
            notifyFinishOnInterrupt();
            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
            return;
        }
        startOffset = start;
        endOffset = end;
        ThreadFactory timeThreadFactory = new ThreadFactoryBuilder()
                .setNameFormat("tnt-ble-fota-push-loops-pool-%d").build();
        executor = new ThreadPoolExecutor(1, 1,
                0l, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(1), timeThreadFactory, new ThreadPoolExecutor.AbortPolicy());
        executor.execute(new Runnable() {
            long bytesSinceReport = 0;
            long reportStart = 0;

            @Override
            public void run() {
                // Rejects a bad range with finish mode 255. With fileSize 1000: start 400 with end
                // 300 fails, start 1000 fails, and start 400 with end 0 sends from 400 to end of
                // file.
                if (startOffset >= fileSize || endOffset < 0 || (endOffset < startOffset && endOffset != 0)) {
                    TntBleLog.w(TAG, "start >= fileSize || end < 0 || (end < start && end != 0)");
                    sendFinish(255);
                    onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL);
                    return;
                }
                if (otaFile == null)
                    return;
                // A start of 0 skips the seek, so reading continues from the file's current
                // pointer.
                if (startOffset != 0) {
                    try {
                        otaFile.seek(startOffset);
                    } catch (Exception e) {
                        TntBleLog.e(TAG, e);
                        sendFinish(1);
                        onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
                        return;
                    }
                }
                final int length = 80;
                byte[] bytes = new byte[length];
                final BleController ble = BleController.getCurrentInstance();
                if (ble == null)
                    return;
                // Counts chunks that needed 20 or more write retries. It never resets during a
                // loop, and each count adds 10 ms to later pauses.
                int reTryMore20Count = 0;
                while (true) {
                    // Any of these ends the loop: cancel or onPushError cleared the pool or the
                    // file, or the link dropped. Only a cancel is reported here.
                    if (executor == null
                            || executor.isShutdown()
                            || otaFile == null
                            || !ble.isConnected()) {
                        sending = false;
                        if (userInterrupted) {
                            notifyFinishOnInterrupt();
                            onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_USER_INTERRUPT);
                        }
                        break;
                    }
                    long filePointer;
                    int read;
                    try {
                        // A parked range is taken and cleared before the read, so the next chunk
                        // comes from its start.
                        if (pendingStartOffset >= 0 && pendingEndOffset >= 0) {
                            startOffset = pendingStartOffset;
                            endOffset = pendingEndOffset;
                            pendingStartOffset = -1;
                            pendingEndOffset = -1;
                            otaFile.seek(startOffset);
                        }
                        filePointer = otaFile.getFilePointer();
                        read = otaFile.read(bytes);
                    } catch (Exception e) {
                        TntBleLog.e(TAG, e);
                        // cancel() sees a live pool here, so it only sets the interrupt flag and
                        // shuts the pool down; the finish and the error are sent right after.
                        cancel();
                        sendFinish(1);
                        onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_FILE_ERROR);
                        break;
                    }
                    if (read >= 0) {
                        TntBleLog.d(TAG, "filePointer:" + filePointer);
                        byte[] trimmedBuffer = new byte[read];
                        int trimmedReadCount = read;
                        // Clips the last chunk to the range end: with endOffset 1000, filePointer
                        // 960 and read 80, only 40 bytes are counted and copied.
                        if (endOffset > 0 && read + filePointer > endOffset)
                            trimmedReadCount = (int) (endOffset - filePointer);

                        System.arraycopy(bytes, 0, trimmedBuffer, 0, trimmedReadCount);
                        // Packet layout: a short 3, the chunk's file offset as a long, the byte
                        // count as a short, then the bytes.
                        byte[] packet = ByteUtils.concat(TntBleCommUtils.getInstance().shortToBytes(3),
                                TntBleCommUtils.getInstance().longToBytes(filePointer),
                                TntBleCommUtils.getInstance().shortToBytes(trimmedReadCount),
                                trimmedBuffer);
                        if (otaListener != null) {
                            // Progress is the offset before this chunk, so 500 of 1000 gives 50.0;
                            // 100 is only reported at end of file.
                            double percent = (double) filePointer / (double) fileSize * 100d;
                            otaListener.otaPushProgress(percent);
                        }
                        int reTryCount = 0;
                        boolean add = false;
                        // A false result from writeDirect is retried with a growing pause until a
                        // write succeeds or one of the breaks below applies.
                        while (!ble.writeDirect(packet)) {
                            // A parked range abandons this chunk, and the outer loop moves on to
                            // the new range.
                            if (pendingStartOffset >= 0 && pendingEndOffset >= 0) {
                                break;
                            }
                            // After this break, and the one for too many retries, the outer loop
                            // stops at its next check, because onPushError has cleared the pool
                            // and the file.
                            if (!ble.isConnected()) {
                                sendFinish(1);
                                onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_BT_DISCONNECT);
                                break;
                            }
                            reTryCount++;
                            // More than 40 failed writes for one chunk end the push.
                            if (reTryCount > 40) {
                                TntBleLog.w(TAG, "more reTry:" + reTryCount + ",reTryMore20Count:" + reTryMore20Count + ",pointer:" + filePointer);
                                sendFinish(1);
                                onPushError(Constants.OtaPushError.OTA_PUSH_ERROR_SEND_BLE_FAIL);
                                break;
                            }
                            TntBleLog.w(TAG, "reTrying:" + reTryCount + ",reTryMore20Count:" + reTryMore20Count + ",pointer:" + filePointer);
                            final Object reTryLock = new Object();
                            synchronized (reTryLock) {
                                reTryLock.notify();
                                // The pause grows with each retry: the third retry with
                                // reTryMore20Count 2 waits 5*3 + 10*2 = 35 ms.
                                long delayMillis = 5 * reTryCount + 10 * reTryMore20Count;
                                try {
                                    reTryLock.wait(delayMillis);
                                } catch (InterruptedException e1) {
                                    TntBleLog.e(TAG, e1, "reTrying:" + reTryCount + ",reTryMore20Count:" + reTryMore20Count + ",pointer:" + filePointer);
                                }
                                reTryLock.notify();
                            }
                            // Stops retrying once a new range is parked or the push has been torn
                            // down.
                            if (pendingStartOffset >= 0 && pendingEndOffset >= 0
                                    || executor == null
                                    || executor.isShutdown()
                                    || otaFile == null)
                                break;
                            // The add flag makes each chunk raise reTryMore20Count at most once,
                            // when it reaches 20 retries.
                            if (reTryCount >= 20) {
                                if (!add) {
                                    add = true;
                                    reTryMore20Count++;
                                }
                            }
                        }

                        if (otaListener != null) {
                            // The clock starts at the first sent chunk, and speeds are only
                            // computed when a listener exists.
                            if (startTime <= 0) {
                                startTime = System.currentTimeMillis();
                                reportStart = startTime;
                            }
                            sentBytes += read;
                            bytesSinceReport += read;
                            long now = System.currentTimeMillis();
                            long slice = now - reportStart;
                            long total = now - startTime;
                            // Reports speeds in KB/s at most once a second: 20480 bytes over a
                            // 2000 ms slice gives 10.0. Because reportStart is never before
                            // startTime, total is at least slice, so neither divisor is zero.
                            if (slice >= 1000) {
                                double speedSlice = ((double) (bytesSinceReport / 1024.0d)) / ((double) (slice / 1000.0));
                                double speedTotal = ((double) (sentBytes / 1024.0d)) / ((double) (total / 1000.0));
                                otaListener.otaPushSpeed(speedSlice, speedTotal);
                                reportStart = now;
                                bytesSinceReport = 0;
                            }
                        }
                        // Reaching the range end sends the finish, mode 0 unless cancelled, and
                        // stops the loop.
                        if (endOffset > 0 && read + filePointer >= endOffset) {
                            notifyFinishOnInterrupt();
                            break;
                        }
                        // Once any chunk has needed 20 retries, every later chunk is followed by a
                        // 10 ms pause per count.
                        if (reTryMore20Count > 0) {
                            final Object reTryLock = new Object();
                            synchronized (reTryLock) {
                                reTryLock.notify();
                                long delayMillis = 10 * reTryMore20Count;
                                try {
                                    reTryLock.wait(delayMillis);
                                } catch (InterruptedException e) {
                                    TntBleLog.e(TAG, e, "reTrying:0,reTryMore20Count:" + reTryMore20Count + ",pointer:" + filePointer);
                                }
                                reTryLock.notify();
                            }
                        }
                        if (sendDelayEnabled) {
                            final Object sendDelayLock = new Object();
                            synchronized (sendDelayLock) {
                                sendDelayLock.notify();
                                try {
                                    sendDelayLock.wait(10);
                                } catch (InterruptedException e) {
                                    TntBleLog.e(TAG, e, "sendDelay");
                                }
                                sendDelayLock.notify();
                            }
                        }
                    } else {
                        // read returned -1, meaning end of file, so progress is reported as
                        // complete and the finish is sent.
                        if (otaListener != null)
                            otaListener.otaPushProgress(100d);
                        notifyFinishOnInterrupt();
                        break;
                    }
                }
                // The loop shuts down and clears its own pool on exit, so a later 52 reply starts
                // a fresh loop.
                if (executor != null
                        && !executor.isShutdown()
                ) {
                    executor.shutdown();
                }
                executor = null;
            }
        });
    }

    /**
     * Maps a nonzero device status from a start or finish reply to an error: codes 2 to 8 have
     * their own errors, and any other value becomes DEVICE_UPGRADE_FAIL. The push then ends
     * through onPushError.
     */
    void handleDeviceStatus(int status) {
        Constants.OtaPushError code;
        switch (status) {
            case 2:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_VERSION_NOT_MATCH;
                break;
            case 3:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_FLASH_WRITE_FAIL;
                break;
            case 4:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_OTA_FILE_SIZE_TOO_LARGE;
                break;
            case 5:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_WRITE_MORE_COUNT;
                break;
            case 6:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_U_DISK_MODE;
                break;
            case 7:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_RECORDING;
                break;
            case 8:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_SPACE_LOW;
                break;
            default:
                code = Constants.OtaPushError.OTA_PUSH_ERROR_DEVICE_UPGRADE_FAIL;
                break;
        }
        onPushError(code);
    }

    /**
     * Common end of a failed push, callable from any thread and more than than once, with each
     * call notifying the listener. It clears sending, closes the file, shuts down the send pool
     * and removes the handlers for commands 50 and 52. Only then does it call the listener, so a
     * listener that starts a new push from the callback finds the helper idle. The finish pool is
     * left running.
     */
    void onPushError(Constants.OtaPushError errorCode) {
        sending = false;
        if (otaFile != null) {
            try {
                otaFile.close();
            } catch (Exception e) {
            }
            otaFile = null;
        }
        if (executor != null && !executor.isShutdown()) {
            executor.shutdown();
        }
        executor = null;
        BleController ble = BleController.getCurrentInstance();
        if (ble != null) {
            ble.removePending(50);
            ble.removePending(52);
        }
        if (this.otaListener != null)
            this.otaListener.otaPushError(errorCode);
    }


}
