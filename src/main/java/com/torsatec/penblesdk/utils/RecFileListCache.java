/*
 * Caches the recording-session list and the file list, which arrive over several messages and are
 * gathered under one shared timestamp. reset stamps the current time and discards both lists.
 * Later messages are accumulated only when their uid equals that stamp, and the completion checks
 * compare each accumulated list with the total that the response reports.
 */
package com.torsatec.penblesdk.utils;

import com.torsatec.penblesdk.entity.bean.blepkg.response.GetRecSessionsRsp;
import com.torsatec.penblesdk.entity.bean.wifipkg.response.GetFileListRsp;

public class RecFileListCache {

    private static RecFileListCache instance;

    private long timestamp;
    private GetRecSessionsRsp recSessions;
    private GetFileListRsp fileList;

    private int sessionType;

    private RecFileListCache() {
    }

    /**
     * Lazily created singleton using double-checked locking.
     */
    public static RecFileListCache getInstance() {
        if (instance == null) {
            synchronized (RecFileListCache.class) {
                if (instance == null) {
                    instance = new RecFileListCache();
                }
            }
        }
        return instance;
    }

    public void reset(long timestamp, int sessionType) {
        // the given timestamp is not used; the current time in seconds is taken instead
        this.timestamp = System.currentTimeMillis() / 1000;
        recSessions = null;
        fileList = null;
        this.sessionType = sessionType;
    }

    public void updateFileList(byte[] recMsg) {
        // The first message builds the response; later ones refresh only its header before files
        // are merged.
        if (fileList == null) {
            fileList = new GetFileListRsp(recMsg);
        } else {
            fileList.refreshPkgHead(recMsg);
        }
        if (fileList.getUid() == getTimestamp()) {
            fileList.findMoreFiles(recMsg);
        }
    }

    public long getTimestamp() {
        return timestamp;
    }

    public boolean isRecSessionsComplete() {
        // Complete once the number of collected files equals the reported total; false before any
        // matching message arrives.
        return (recSessions != null && recSessions.getTotals() == recSessions.getFileList().size());
    }

    public boolean isFileListComplete() {
        return (fileList != null && fileList.getCount() == fileList.getFileList().size());
    }

    public void updateRecSessions(byte[] recMsg) {
        // The uid is the 32-bit unsigned value at byte offset 3; a message with any other uid is
        // ignored and creates nothing.
        long uid = TntBleCommUtils.getInstance().readUInt32(recMsg, 3);
        if (uid == getTimestamp()) {
            if (recSessions == null) {
                recSessions = new GetRecSessionsRsp(recMsg);
            }
            recSessions.findMoreFiles(recMsg, sessionType);
        }
    }

    public GetRecSessionsRsp getRecSessions() {
        return recSessions;
    }

    public GetFileListRsp getFileList() {
        return fileList;
    }
}
