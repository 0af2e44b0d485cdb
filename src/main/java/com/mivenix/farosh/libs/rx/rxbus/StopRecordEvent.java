package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 停止录音 StopRecordEvent
 */
public class StopRecordEvent {
}
