/*
 * Carries an int cause code and a long expireTime, and moves between components as a Parcelable.
 * cause is written as an int first, then expireTime as a long.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 认证结果
 **/
public class VerifyRes implements Parcelable {

    public int cause;
    public long expireTime;

    public VerifyRes(int cause, long expireTime) {
        this.cause = cause;
        this.expireTime = expireTime;
    }

    /**
     * Must read the int before the long, the same order writeToParcel uses. Swapping the two reads
     * would misalign the data and give wrong values for both fields.
     */
    protected VerifyRes(Parcel in) {
        cause = in.readInt();
        expireTime = in.readLong();
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<VerifyRes> CREATOR = new Creator<VerifyRes>() {
        @Override
        public VerifyRes createFromParcel(Parcel in) {
            return new VerifyRes(in);
        }

        @Override
        public VerifyRes[] newArray(int size) {
            return new VerifyRes[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cause);
        dest.writeLong(expireTime);
    }
}
