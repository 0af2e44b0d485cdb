/*
 * Mutable public-field record of an id, two longs bg and ed, and a text. create simply forwards to
 * the public constructor.
 */
package com.mivenix.farosh.models;

public class TransferData {

    public long id;
    public long bg;
    public long ed;
    public String txt;

    public TransferData(long id, long bg, long ed, String txt) {
        this.id = id;
        this.bg = bg;
        this.ed = ed;
        this.txt = txt;
    }

    public static TransferData create(long id, long bg, long ed, String txt) {
        return new TransferData(id, bg, ed, txt);
    }
}
