/*
 * Parcelable wrapper around a list of SummaryEnvelope items, written and read with Parcel's
 * generic list methods.
 */
package com.mivenix.farosh.services.apirequests;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivenix.farosh.services.apiresponses.SummaryEnvelope;

import java.util.ArrayList;
import java.util.List;

public class SummaryBody implements Parcelable {
    private List<SummaryEnvelope> content;

    public List<SummaryEnvelope> getContent() {
        return content;
    }

    public void setContent(List<SummaryEnvelope> content) {
        this.content = content;
    }

    /**
     * Always starts from a fresh ArrayList, so content is never null after unparceling, and fills
     * it with elements loaded through this class's class loader.
     */
    protected SummaryBody(Parcel in) {
        content = new ArrayList<>();
        in.readList(content, SummaryBody.class.getClassLoader());
    }

    public SummaryBody() {
    }

    public static final Creator<SummaryBody> CREATOR = new Creator<SummaryBody>() {
        @Override
        public SummaryBody createFromParcel(Parcel in) {
            return new SummaryBody(in);
        }

        @Override
        public SummaryBody[] newArray(int size) {
            return new SummaryBody[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element by its runtime type, so every element must be something
        // Parcel can write, such as a Parcelable; other values make it throw.
        dest.writeList(content);
    }
}
