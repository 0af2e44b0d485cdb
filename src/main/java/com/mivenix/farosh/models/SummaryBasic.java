/*
 * Holds a meeting's basic details (recorder, place, presenter, subject, a time value and a
 * participant list) and passes them between components as a Parcel. The only constructor reads
 * from a Parcel, so instances come from CREATOR. Setters then replace fields, and the two
 * participant helpers edit the list. Both helpers require participants to be non-null.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 会议基本信息类
 */
public class SummaryBasic implements Parcelable {
    private String recorder;//记录人
    private String address;// 地点
    private String presenter;// 主讲人
    private String subject;// 主题
    private long time; // 时间戳 精确当天 00:00
    private List<String> participants; // 参与人

    public void setRecorder(String recorder) {
        this.recorder = recorder;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPresenter(String presenter) {
        this.presenter = presenter;
    }

    public void setSubject(String subject) {
        this.subject = subject;

    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setParticipants(List<String> participants) {
        this.participants = participants;
    }

    public String getRecorder() {
        return recorder;
    }

    public String getAddress() {
        return address;
    }

    public String getPresenter() {
        return presenter;
    }

    public String getSubject() {
        return subject;
    }

    public long getTime() {
        return time;
    }

    public List<String> getParticipants() {
        return participants;
    }

    /**
     * Removes duplicates while keeping first-seen order, so [A, B, A] becomes [A, B]. It swaps in
     * a new ArrayList, so a list held from getParticipants or passed to setParticipants no longer
     * tracks this one.
     */
    public void checkRepeat() {
        participants = new ArrayList<String>(new LinkedHashSet<>(participants));
    }

    /**
     * Skips the add when any existing name contains the new one, not only on an exact match. With
     * [Lily] present, adding Li is skipped, but Lilyan is still added. A null argument throws if
     * the list is non-empty.
     */
    public void addParticipant(String participant) {
        // 检测是否有重复的名字

        boolean isHave = false;
        for (String part : participants){
            if (part.contains(participant)){
                isHave = true;
            }

        }

        if (!isHave){
            participants.add(participant);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.recorder);
        dest.writeString(this.address);
        dest.writeString(this.presenter);
        dest.writeString(this.subject);
        dest.writeLong(this.time);
        dest.writeStringList(this.participants);
    }

    protected SummaryBasic(Parcel in) {
        this.recorder = in.readString();
        this.address = in.readString();
        this.presenter = in.readString();
        this.subject = in.readString();
        this.time = in.readLong();
        this.participants = in.createStringArrayList();
    }

    public static final Parcelable.Creator<SummaryBasic> CREATOR = new Parcelable.Creator<SummaryBasic>() {
        @Override
        public SummaryBasic createFromParcel(Parcel source) {
            return new SummaryBasic(source);
        }

        @Override
        public SummaryBasic[] newArray(int size) {
            return new SummaryBasic[size];
        }
    };
}
