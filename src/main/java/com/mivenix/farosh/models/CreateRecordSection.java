package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Wraps a single section name so it can pass between Android components as a Parcelable. The
 * public constructor takes the name directly, and the Parcel constructor restores it from one
 * string written by writeToParcel. Any new field must be added to both parcel methods in the same
 * order.
 */
public class CreateRecordSection implements Parcelable {

    private String sectionName;

    public CreateRecordSection(String sectionName) {
        this.sectionName = sectionName;
    }

    /**
     * Reads the one string that writeToParcel writes. A null name survives the round trip as null.
     */
    protected CreateRecordSection(Parcel in) {
        sectionName = in.readString();
    }

    public static final Creator<CreateRecordSection> CREATOR = new Creator<CreateRecordSection>() {
        @Override
        public CreateRecordSection createFromParcel(Parcel in) {
            return new CreateRecordSection(in);
        }

        @Override
        public CreateRecordSection[] newArray(int size) {
            return new CreateRecordSection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(sectionName);
    }
}
