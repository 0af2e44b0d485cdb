/*
 * Holds one to-do entry (content, owner, id and two long time values, limitTime and remindTime)
 * and moves it between Android components as a Parcelable. The Parcel constructor reads the fields
 * in exactly the order writeToParcel writes them: limitTime, owner, id, content, remindTime.
 * Change both together, or later fields are read from the wrong position.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

public class SummaryTodo implements Parcelable {

    private long limitTime;
    private String content;
    private long remindTime;
    private String owner;
    /**
     * An entry built with the no-argument constructor returns -1 from getId until setId is called.
     * A parcelled copy keeps whatever id was written.
     */
    private long id = -1;

    public SummaryTodo() {
    }

    /**
     * Mirrors writeToParcel's order. A string written as null comes back as null.
     */
    protected SummaryTodo(Parcel in) {
        limitTime = in.readLong();
        owner = in.readString();
        id = in.readLong();
        content = in.readString();
        remindTime = in.readLong();
    }

    public long getRemindTime() {
        return remindTime;
    }

    public void setRemindTime(long remindTime) {
        this.remindTime = remindTime;
    }

    public long getLimitTime() {
        return limitTime;
    }

    public String getOwner() {
        return owner;
    }

    public long getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setLimitTime(long limitTime) {
        this.limitTime = limitTime;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.limitTime);
        dest.writeString(this.owner);
        dest.writeLong(this.id);
        dest.writeString(this.content);
        dest.writeLong(this.remindTime);
    }

    /**
     * The Android framework uses this to rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<SummaryTodo> CREATOR = new Creator<SummaryTodo>() {
        @Override
        public SummaryTodo createFromParcel(Parcel in) {
            return new SummaryTodo(in);
        }

        @Override
        public SummaryTodo[] newArray(int size) {
            return new SummaryTodo[size];
        }
    };

    @Override
    public String toString() {
        return "SummaryTodo{" +
                "limitTime=" + limitTime +
                ", owner='" + owner + '\'' +
                ", id=" + id +
                ", content='" + content + '\'' +
                ", remindTime=" + remindTime +
                '}';
    }
}
