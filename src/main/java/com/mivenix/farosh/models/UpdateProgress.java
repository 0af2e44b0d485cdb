/*
 * Bundles an int progress value, the Record it refers to and a done flag. The private constructor
 * leaves create as the only way to build one, and it stores its arguments unchanged.
 */
package com.mivenix.farosh.models;

public class UpdateProgress {

    public int progress;
    public Record record;
    public boolean done;

    private UpdateProgress(int progress, Record record, boolean done) {
        this.progress = progress;
        this.record = record;
        this.done = done;
    }

    public static UpdateProgress create(int progress, Record record, boolean done) {
        return new UpdateProgress(progress, record, done);
    }
}
