/*
 * Carries a single open or closed flag in the public field isOpen.
 */
package com.mivenix.farosh.libs.rx.rxbus;

/**
 * 通知主页条目操作按钮
 */
public class OperateBatchEvent {

    public boolean isOpen;
    public OperateBatchEvent(boolean isOpen){
        this.isOpen = isOpen;
    }
}
