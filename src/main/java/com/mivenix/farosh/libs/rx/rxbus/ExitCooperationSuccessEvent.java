/*
 * Carries no data; its type alone is the signal subscribers react to.
 */
package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 退出合作成功
 */
public class ExitCooperationSuccessEvent {

    public ExitCooperationSuccessEvent() {
    }
}
