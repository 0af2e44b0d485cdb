/*
 * Carries no data; its type alone is the signal subscribers react to.
 */
package com.mivenix.farosh.libs.rx.rxbus;

/**
 * CXOta更新成功事件
 */
public class CXOtaSuccessEvent {

    public CXOtaSuccessEvent() {
    }
}
