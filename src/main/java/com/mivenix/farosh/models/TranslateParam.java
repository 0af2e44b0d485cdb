/*
 * Immutable request body, built only through create. The argument order is from, to, text, so
 * swapping the first two reverses the translation.
 */
package com.mivenix.farosh.models;

/**
 * Body of the translate request: source and target language codes and the text.
 */
public class TranslateParam {
    private String from;
    private String to;
    private String text;

    private TranslateParam(String from, String to, String text) {
        this.from = from;
        this.to = to;
        this.text = text;
    }

    public static TranslateParam create(String from, String to, String text) {
        return new TranslateParam(from, to, text);
    }
}
