/*
 * Parcelable wrapper around one text string, rebuilt on the receiving side through CREATOR.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text of a decision (or custom) summary module.
 */
public class SummaryDecision implements Parcelable {
    private String decision;

    public SummaryDecision() {
    }

    public String getDecision() {
        return decision;
    }

    public void setDecision(String decision) {
        this.decision = decision;
    }

    /**
     * Reads back the one string that writeToParcel writes. A null decision survives the round trip
     * as null, because writeString and readString both handle null.
     */
    protected SummaryDecision(Parcel in) {
        decision = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(decision);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SummaryDecision> CREATOR = new Creator<SummaryDecision>() {
        @Override
        public SummaryDecision createFromParcel(Parcel in) {
            return new SummaryDecision(in);
        }

        @Override
        public SummaryDecision[] newArray(int size) {
            return new SummaryDecision[size];
        }
    };
}
