/*
 * Parcelable tag holding one int offset. It travels inside RecordDetail's markList, which is
 * rebuilt through Mark.CREATOR.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag set while recording; timestamps is its offset in the record, in milliseconds.
 */
public class Mark implements Parcelable {
    /**
     * Has no setter, so the value comes from deserialization or from a parcel.
     */
    private int timestamps;

    public Mark() {
    }

    public int getTimestamps() {
        return timestamps;
    }

    /**
     * Reads the single int that writeToParcel writes; the two must stay in step.
     */
    protected Mark(Parcel in) {
        timestamps = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(timestamps);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Mark> CREATOR = new Creator<Mark>() {
        @Override
        public Mark createFromParcel(Parcel in) {
            return new Mark(in);
        }

        @Override
        public Mark[] newArray(int size) {
            return new Mark[size];
        }
    };
}
