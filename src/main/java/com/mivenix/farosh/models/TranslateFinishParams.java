/*
 * Groups a file size, a voice format, a duration, an object id and three text fields into one
 * object. The constructor is private, so create is the only way to build one. It passes its seven
 * arguments through unchanged and in the same order.
 */
package com.mivenix.farosh.models;

public class TranslateFinishParams {
    public long fileSize;
    public String voiceFormat;
    public long duration;
    public String objectId;
    public String translateContent;
    public String content;
    public String originContent;

    /**
     * Stores every argument as given with no checks, so null strings and zero or negative sizes
     * and durations pass straight through.
     */
    private TranslateFinishParams(long fileSize, String voiceFormat, long duration, String objectId, String translateContent, String content, String originContent) {
        this.fileSize = fileSize;
        this.voiceFormat = voiceFormat;
        this.duration = duration;
        this.objectId = objectId;
        this.translateContent = translateContent;
        this.content = content;
        this.originContent = originContent;
    }

    public static TranslateFinishParams create(long fileSize, String voiceFormat, long duration, String objectId, String translateContent, String content, String originContent) {
        return new TranslateFinishParams(fileSize, voiceFormat, duration, objectId, translateContent, content, originContent);
    }
}
