/*
 * Carries the deleted Record in a public field that subscribers read directly.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.mivenix.farosh.models.Record;

/**
 * 文件删除通知
 */
public class MivenixFileDeleteEvent {

    public Record mRecord;

    public MivenixFileDeleteEvent(Record record){
        this.mRecord = record;
    }
}
