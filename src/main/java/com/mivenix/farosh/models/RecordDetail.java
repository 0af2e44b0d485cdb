/*
 * Detail of one record as the server returns it, also passed between Android components as a
 * Parcelable. The parcel carries the scalar fields first, then the nested RecordVoice, the Mark
 * list and the waveform integers. The reading constructor must consume them in exactly the order
 * writeToParcel writes them. The waveform is either set from outside or built by setMockWaveform
 * from the voice's duration.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.mivenix.farosh.services.mqtt.modles.RecordStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * A record as the detail request returns it. A new instance has a recordVoice and empty lists,
 * so screens can read them before any detail has arrived.
 */
public class RecordDetail implements Parcelable {
    /**
     * roleId of the owner, who manages collaborators; 1 may only view, 2 may edit.
     */
    public static final int MANAGE_ROLE = 3;

    private long id;
    private String deviceId;
    private String name;
    private int recordType;
    private RecordStatus.Status recordStatus;
    private String content;
    private String translateContent;
    private int roleId;
    private int canToOffline;
    /**
     * Created here so that getRecordVoice returns non-null on a new instance. A parcel or
     * deserializer can still leave it null, which is why setMockWaveform checks for null.
     */
    private RecordVoice recordVoice = new RecordVoice();
    /**
     * Both lists start empty, never null, on a new instance. The parcel constructor fills these
     * same list objects in place.
     */
    private List<Mark> markList = new ArrayList<>();
    private List<Integer> waveform = new ArrayList<>();

    public RecordDetail() {
    }

    public long getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public int getRecordType() {
        return recordType;
    }

    public RecordStatus.Status getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(RecordStatus.Status recordStatus) {
        this.recordStatus = recordStatus;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTranslateContent() {
        return translateContent;
    }

    public int getRoleId() {
        return roleId;
    }

    public int getCanToOffline() {
        return canToOffline;
    }

    public RecordVoice getRecordVoice() {
        return recordVoice;
    }

    public List<Mark> getMarkList() {
        return markList;
    }

    public List<Integer> getWaveform() {
        return waveform;
    }

    /**
     * Stores the caller's list itself with no copy, so later changes made through either reference
     * are shared.
     */
    public void setWaveform(List<Integer> waveform) {
        this.waveform = waveform;
    }

    /**
     * Stands in for the waveform while the audio is not uploaded yet: a gentle sine curve with
     * one value per 500 ms of the voice's duration.
     */
    public void setMockWaveform() {
        // Integer division drops the remainder. A 61,800 ms voice gives 123 points, and a voice
        // under 500 ms or a null recordVoice gives 0 points and an empty list.
        int count = recordVoice == null ? 0 : recordVoice.getDuration() / 500;
        List<Integer> mock = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // One period spans 40 points, that is 20 s of audio. For i = 10 the sine is 1, giving
            // 15 + 30 = 45, and for i = 30 it is -1, giving 15. The cast truncates, so values stay
            // within 15..45.
            mock.add((int) (15 * Math.sin(2 * Math.PI * i / 40)) + 30);
        }
        // Replaces the list rather than filling it, so a list fetched earlier through getWaveform
        // keeps its old contents.
        this.waveform = mock;
    }

    /**
     * Order is id, deviceId, name, recordType, status, content, translateContent, roleId,
     * canToOffline, voice, marks, waveform. A field added on one side only shifts every later
     * read.
     */
    protected RecordDetail(Parcel in) {
        id = in.readLong();
        deviceId = in.readString();
        name = in.readString();
        recordType = in.readInt();
        recordStatus = (RecordStatus.Status) in.readSerializable();
        content = in.readString();
        translateContent = in.readString();
        roleId = in.readInt();
        canToOffline = in.readInt();
        // Replaces the instance made by the field initializer, and is null if a null voice was
        // written.
        recordVoice = in.readParcelable(RecordVoice.class.getClassLoader());
        // Fills the list the field initializer made; it already exists when this body runs.
        // Mark.CREATOR builds each element.
        in.readTypedList(markList, Mark.CREATOR);
        in.readList(waveform, Integer.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(deviceId);
        dest.writeString(name);
        dest.writeInt(recordType);
        dest.writeSerializable(recordStatus);
        dest.writeString(content);
        dest.writeString(translateContent);
        dest.writeInt(roleId);
        dest.writeInt(canToOffline);
        dest.writeParcelable(recordVoice, flags);
        dest.writeTypedList(markList);
        dest.writeList(waveform);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<RecordDetail> CREATOR = new Creator<RecordDetail>() {
        @Override
        public RecordDetail createFromParcel(Parcel in) {
            return new RecordDetail(in);
        }

        @Override
        public RecordDetail[] newArray(int size) {
            return new RecordDetail[size];
        }
    };

    /**
     * The record's audio: duration in ms, storage object id, speaker-separation flag (null or 0
     * off) and upload state.
     */
    public static class RecordVoice implements Parcelable {
        private int duration;
        private String objectId;
        /**
         * Boxed so that null, meaning not set, stays distinct from 0. writeValue and readValue
         * keep a null across the parcel, which writeInt could not.
         */
        private Integer speaker;
        private UploadStatus uploadStatus;

        public RecordVoice() {
        }

        public int getDuration() {
            return duration;
        }

        public String getObjectId() {
            return objectId;
        }

        public Integer getSpeaker() {
            return speaker;
        }

        public UploadStatus getUploadStatus() {
            return uploadStatus;
        }

        protected RecordVoice(Parcel in) {
            duration = in.readInt();
            objectId = in.readString();
            speaker = (Integer) in.readValue(Integer.class.getClassLoader());
            uploadStatus = (UploadStatus) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(duration);
            dest.writeString(objectId);
            dest.writeValue(speaker);
            dest.writeSerializable(uploadStatus);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<RecordVoice> CREATOR = new Creator<RecordVoice>() {
            @Override
            public RecordVoice createFromParcel(Parcel in) {
                return new RecordVoice(in);
            }

            @Override
            public RecordVoice[] newArray(int size) {
                return new RecordVoice[size];
            }
        };

        /**
         * Holds a single constant, so uploadStatus is either UPLOAD_COMPLETED or null.
         */
        public enum UploadStatus {
            UPLOAD_COMPLETED
        }
    }
}
