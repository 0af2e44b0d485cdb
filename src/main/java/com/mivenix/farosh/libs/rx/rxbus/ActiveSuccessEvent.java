package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 设备激活成功通知
 */
public class ActiveSuccessEvent {

}
