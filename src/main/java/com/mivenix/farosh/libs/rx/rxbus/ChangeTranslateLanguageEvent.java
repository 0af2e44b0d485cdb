/*
 * Carries a chosen Languages.Language and a boolean isFrom flag, with getters and no setters.
 * Instances come only from create, since the constructor is private, so both values are fixed when
 * the event is made.
 */
package com.mivenix.farosh.libs.rx.rxbus;

import com.mivenix.farosh.models.Languages;

/**
 * 语言选择改变通知event
 */
public class ChangeTranslateLanguageEvent {
    public Languages.Language getLanguage() {
        return language;
    }

    public boolean isFrom() {
        return isFrom;
    }

    private Languages.Language language;

    private boolean isFrom;

    private ChangeTranslateLanguageEvent(Languages.Language language, boolean isFrom){
        this.language = language;
        this.isFrom = isFrom;
    }

    public static ChangeTranslateLanguageEvent create(Languages.Language language, boolean isFrom){
        return new ChangeTranslateLanguageEvent(language, isFrom);
    }
}
