package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 语音笔开始录音
 */
public class StartMivenixRecordEvent {
}
