/*
 * Carries a string token and a long timestamp, and lets them pass between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must stay in step: the long goes first,
 * then the string.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioToken implements Parcelable {
    private long timestamp;
    private String audioToken;


    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel holds no field
     * names, so reordering either side shifts every value after the change.
     */
    protected AudioToken(Parcel in) {
        timestamp = in.readLong();
        audioToken = in.readString();
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getAudioToken() {
        return audioToken;
    }

    public void setAudioToken(String audioToken) {
        this.audioToken = audioToken;
    }

    /**
     * Android uses this factory to rebuild tokens from a Parcel, and to size arrays of them.
     */
    public static final Creator<AudioToken> CREATOR = new Creator<AudioToken>() {
        @Override
        public AudioToken createFromParcel(Parcel in) {
            return new AudioToken(in);
        }

        @Override
        public AudioToken[] newArray(int size) {
            return new AudioToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(timestamp);
        dest.writeString(audioToken);
    }
}
