/*
 * Carries one session id, made only through create and read through a getter with no setter.
 */
package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 文件删除通知
 */
public class MivenixCacheDeleteEvent {

    private long sessionId;

    private MivenixCacheDeleteEvent(long sessionId){
        this.sessionId = sessionId;
    }

    public static MivenixCacheDeleteEvent create(long sessionId){
        return new MivenixCacheDeleteEvent(sessionId);
    }

    public long getSessionId() {
        return sessionId;
    }
}
