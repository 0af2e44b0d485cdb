package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 语音笔停止录音
 */
public class StopMivenixRecordEvent {
}
