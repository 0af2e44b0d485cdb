/*
 * Carries a TransferResult and, optionally, a translated string in public fields; the one-argument
 * constructor leaves translateResult null.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.mivenix.farosh.models.TransferResult;

/**
 * 单次翻译通知
 */
public class FaroshTranslateEvent {
    public TransferResult source;

    public String translateResult;

    public FaroshTranslateEvent(TransferResult source, String translateResult) {
        this.source = source;
        this.translateResult = translateResult;
    }

    public FaroshTranslateEvent(TransferResult source) {
        this.source = source;
    }
}
