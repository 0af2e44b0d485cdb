/*
 * Carries either a TransferResult update or a real-time result string in public mutable fields,
 * with one constructor per case.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.mivenix.farosh.models.TransferResult;

/**
 * 多次语句通知event
 */
public class FaroshBilinguaEvent {
    public TransferResult source;

    public boolean isEnd;

    /**
     * Stays false unless the three-argument constructor taking isRestartFailed is used.
     */
    public boolean isRestartFailed=false;

    public boolean isRealTime;
    public String realtimeResult;

    public FaroshBilinguaEvent(TransferResult source, boolean isEnd) {
        this.source = source;
        this.isEnd = isEnd;
    }

    public FaroshBilinguaEvent(TransferResult source, boolean isEnd,boolean isRestartFailed) {
        this.source = source;
        this.isEnd = isEnd;
        this.isRestartFailed=isRestartFailed;
    }
    /**
     * Real-time form: sets no source, so source stays null and isRestartFailed false; subscribers
     * should check isRealTime before reading source.
     */
    public FaroshBilinguaEvent(boolean isEnd,boolean isRealTime, String realtimeResult) {
        this.isRealTime=isRealTime;
        this.isEnd = isEnd;
        this.realtimeResult=realtimeResult;
    }

    @Override
    public String toString() {
        return "FaroshBilinguaEvent{" +
                "source=" + source +
                ", isEnd=" + isEnd +
                ", isRestartFailed=" + isRestartFailed +
                ", isRealTime=" + isRealTime +
                ", realtimeResult='" + realtimeResult + '\'' +
                '}';
    }
}
