/*
 * Holds a list of Record objects together with a separate total count, and can be parcelled.
 * writeToParcel writes the total first and the list after it, and the Parcel constructor reads
 * them back in that order.
 */
package com.mivenix.farosh.services.apiresponses;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivenix.farosh.models.Record;

import java.util.List;

public class RecordEnvelope implements Parcelable{

    private long total;
    private List<Record> list;

    public List<Record> records() {
        return list;
    }

    public long total() {
        return total;
    }

    protected RecordEnvelope(Parcel in) {
        total = in.readLong();
        // createTypedArrayList rebuilds each element through Record.CREATOR. A list that
        // writeTypedList wrote as null reads back as null.
        list = in.createTypedArrayList(Record.CREATOR);
    }

    public static final Creator<RecordEnvelope> CREATOR = new Creator<RecordEnvelope>() {
        @Override
        public RecordEnvelope createFromParcel(Parcel in) {
            return new RecordEnvelope(in);
        }

        @Override
        public RecordEnvelope[] newArray(int size) {
            return new RecordEnvelope[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(total);
        dest.writeTypedList(list);
    }
}
