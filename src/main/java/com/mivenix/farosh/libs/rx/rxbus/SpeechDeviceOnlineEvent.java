package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 语音笔连接成功
 */
public class SpeechDeviceOnlineEvent {
}
