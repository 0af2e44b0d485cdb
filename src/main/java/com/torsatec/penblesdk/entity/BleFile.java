/*
 * Describes one file held on the device, keyed by a session id, with its size in bytes, an
 * attribute and a scene. It also has helpers that estimate play time from the size alone. Equality
 * and hashing use the session id only.
 */
package com.torsatec.penblesdk.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Locale;
import java.util.Objects;

public class BleFile implements Parcelable {
    private final long sessionId;
    private final long fileSize;
    private int attribute;
    /**
     * Stays 1 when the three-argument constructor is used; only the four-argument one sets it.
     */
    private int scene = 1;

    public BleFile(long sessionId, long fileSize, int attribute) {
        this.sessionId = sessionId;
        this.fileSize = fileSize;
        this.attribute = attribute;
    }

    public BleFile(long sessionId, long fileSize, int attribute, int scene) {
        this.sessionId = sessionId;
        this.fileSize = fileSize;
        this.attribute = attribute;
        this.scene = scene;
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * 获取文件大小
     */
    public long getFileSize() {
        return fileSize;
    }

    public int getAttribute() {
        return attribute;
    }

    /**
     * 获取文件时长(当前文件格式为opus格式时)
     *
     * @return millisecond
     */
    public long getOpusFileTimeMillis() {
        // Integer division runs first, so leftover bytes are dropped: a 1000-byte file gives 1000
        // / 80 = 12, times 20 = 240 ms.
        return fileSize / 80 * 20;
    }

    public int getScene() {
        return scene;
    }

    /**
     * 获取文件时长(当前文件格式为ogg格式时)
     *
     * @return millisecond
     */
    public long getOggFileTimeMillis() {
        // Sizes of 512 or less give 0 rather than a negative duration. Above that, e.g. 1376
        // bytes: (1376 - 512) / 432 = 2, times 100 = 200 ms. A partial block of 432 adds nothing.
        if (fileSize <= 512) return 0;
        return ((fileSize - 512) / 432) * 100;
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so this early return fires only when obj is this same
        // instance.
        if (super.equals(obj)) {
            return true;
        }

        if (!(obj instanceof BleFile)) {
            return false;
        }

        BleFile file = (BleFile) obj;

        // Files with the same sessionId are equal whatever their size, attribute or scene, and
        // hashCode below uses the same single field.
        return Objects.equals(sessionId, file.sessionId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sessionId);
    }

    @NonNull
    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "BleFile{sessionId=%d, fileSize=%d}", sessionId, fileSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these two longs back in this same order; the two must be
        // changed together.
        dest.writeLong(this.sessionId);
        dest.writeLong(this.fileSize);
    }

    protected BleFile(Parcel in) {
        this.sessionId = in.readLong();
        this.fileSize = in.readLong();
    }

    public static final Creator<BleFile> CREATOR = new Creator<BleFile>() {
        @Override
        public BleFile createFromParcel(Parcel source) {
            return new BleFile(source);
        }

        @Override
        public BleFile[] newArray(int size) {
            return new BleFile[size];
        }
    };
}
