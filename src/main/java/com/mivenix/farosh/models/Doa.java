/*
 * Holds a speaker number and a has-speaker flag, built only through create; the fields are public,
 * so callers can still change them afterward.
 */
package com.mivenix.farosh.models;

public class Doa {
    public int speakerNumber;
    public boolean hasSpeaker;

    private Doa(int speakerNumber, boolean hasSpeaker) {
        this.speakerNumber = speakerNumber;
        this.hasSpeaker = hasSpeaker;
    }

    public static Doa create(int speakerNumber, boolean hasSpeaker) {
        return new Doa(speakerNumber, hasSpeaker);
    }
}
