/*
 * Pairs feedback content with a mobile value; both are fixed by the constructor and have no
 * getters.
 */
package com.mivenix.farosh.models;

public class Feedback {

    private String content;
    private String mobile;

    public Feedback(String content, String mobile) {
        this.content = content;
        this.mobile = mobile;
    }
}
