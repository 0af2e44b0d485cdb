/*
 * Describes one recording cached from a device, with its owner, its timing, its upload or delete
 * status, its flags and its waveform samples. It is a Room entity keyed by the directory name, and
 * also a Parcelable, so it can pass between Android components. Room stores every field except
 * isDelete and isManage; the waveform list is saved as a JSON string through the nested
 * Converters. The static status helpers sort a cache by comparing its status with CacheInfo.Action
 * values. copy overwrites a chosen subset of fields on the receiver from another cache.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * dirName is the only primary key, so inserting a second cache with the same directory name
 * collides with the stored row.
 */
@Entity(primaryKeys = "dirName")
public class DeviceCache implements Parcelable {
    /**
     * One shared mutable instance. A setter called on it changes the object for every holder of
     * EMPTY.
     */
    public static final DeviceCache EMPTY = new DeviceCache();
    private long userId;
    private long recordId;
    private long createTime;
    private long updateTime;
    /**
     * Must be set before Room inserts the row, because it is the non-null primary key. The
     * no-argument constructor leaves it null.
     */
    @NonNull
    private String dirName;
    private int status;
    private boolean checked;
    private long totalFileLength;
    private long duration;
    private long sessionId;
    /**
     * Starts at -1 for caches built with the no-argument constructor. Parcelling and copy
     * overwrite it with the source value.
     */
    private long sectionId = -1;
    private long offset;
    private long startTime;
    private long endTime;
    private String objectId;
    private int progress;
    @Ignore
    private int isDelete;
    @Ignore
    private boolean isManage;
    private boolean isSimultaneous;
    private boolean isRecording;
    private boolean isTranslate;
    private boolean isOfflineImport;
    private boolean isImporting;
    private int isReaded;
    private boolean isOtg;

    /**
     * Room uses this no-argument constructor, which keeps the field initializers: sectionId -1 and
     * an empty waveform list.
     */
    public DeviceCache() {
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    private String serialNumber;

    public boolean isSimultaneous() {
        return isSimultaneous;
    }

    public void setSimultaneous(boolean simultaneous) {
        isSimultaneous = simultaneous;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public boolean isTranslate() {
        return isTranslate;
    }

    public void setTranslate(boolean translate) {
        isTranslate = translate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String deviceModel;
    private String name;

    public boolean isOfflineImport() {
        return isOfflineImport;
    }

    public void setOfflineImport(boolean offlineImport) {
        isOfflineImport = offlineImport;
    }


    public boolean isOtg() {
        return isOtg;
    }

    public void setOtg(boolean otg) {
        isOtg = otg;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    private String fileName;

    public long getUserId() {
        return userId;
    }

    public long getRecordId() {
        return recordId;
    }

    public String getDirName() {
        return dirName;
    }

    public int getStatus() {
        return status;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setDirName(@NonNull String dirName) {
        this.dirName = dirName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Room cannot store a List column directly, so Converters turns it into JSON text and back.
     * For example, [3, 7, 12] is stored as "[3,7,12]".
     */
    @TypeConverters(Converters.class)
    private List<Integer> waveform = new ArrayList<>();

    public List<Integer> getWaveform() {
        return waveform;
    }

    public void setWaveform(List<Integer> waveform) {
        this.waveform = waveform;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Writes thirty values in a fixed order that the Parcel constructor must mirror exactly. This
     * includes the Room-ignored isDelete and isManage. Each boolean becomes the byte 1 or 0, and
     * the waveform goes last as a list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.userId);
        dest.writeLong(this.recordId);
        dest.writeLong(this.createTime);
        dest.writeLong(this.updateTime);
        dest.writeString(this.dirName);
        dest.writeInt(this.status);
        dest.writeByte((byte) (this.checked ? 1 : 0));
        dest.writeLong(this.totalFileLength);
        dest.writeLong(this.duration);
        dest.writeLong(this.sessionId);
        dest.writeLong(this.sectionId);
        dest.writeLong(this.offset);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.objectId);
        dest.writeInt(this.progress);
        dest.writeInt(this.isDelete);
        dest.writeByte((byte) (this.isManage ? 1 : 0));
        dest.writeByte((byte) (this.isSimultaneous ? 1 : 0));
        dest.writeByte((byte) (this.isRecording ? 1 : 0));
        dest.writeByte((byte) (this.isTranslate ? 1 : 0));
        dest.writeByte((byte) (this.isOfflineImport ? 1 : 0));
        dest.writeByte((byte) (this.isImporting ? 1 : 0));
        dest.writeInt(this.isReaded);
        dest.writeByte((byte) (this.isOtg ? 1 : 0));
        dest.writeString(this.serialNumber);
        dest.writeString(this.deviceModel);
        dest.writeString(this.name);
        dest.writeString(this.fileName);
        dest.writeList(this.waveform);
    }

    /**
     * Reads in the same order writeToParcel writes. readList appends into the waveform list that
     * the field initializer has already created. A null class loader is enough here because the
     * list holds Integer values.
     */
    protected DeviceCache(Parcel in) {
        this.userId = in.readLong();
        this.recordId = in.readLong();
        this.createTime = in.readLong();
        this.updateTime = in.readLong();
        this.dirName = in.readString();
        this.status = in.readInt();
        this.checked = in.readByte() != 0;
        this.totalFileLength = in.readLong();
        this.duration = in.readLong();
        this.sessionId = in.readLong();
        this.sectionId = in.readLong();
        this.offset = in.readLong();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.objectId = in.readString();
        this.progress = in.readInt();
        this.isDelete = in.readInt();
        this.isManage = in.readByte() != 0;
        this.isSimultaneous = in.readByte() != 0;
        this.isRecording = in.readByte() != 0;
        this.isTranslate = in.readByte() != 0;
        this.isOfflineImport = in.readByte() != 0;
        this.isImporting = in.readByte() != 0;
        this.isReaded = in.readInt();
        this.isOtg = in.readByte() != 0;
        this.serialNumber = in.readString();
        this.deviceModel = in.readString();
        this.name = in.readString();
        this.fileName = in.readString();
        in.readList(this.waveform, null);
    }

    public static final Creator<DeviceCache> CREATOR = new Creator<DeviceCache>() {
        @Override
        public DeviceCache createFromParcel(Parcel source) {
            return new DeviceCache(source);
        }

        @Override
        public DeviceCache[] newArray(int size) {
            return new DeviceCache[size];
        }
    };

    public long getTotalFileLength() {
        return totalFileLength;
    }

    public void setTotalFileLength(long totalFileLength) {
        this.totalFileLength = totalFileLength;
    }


    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Returns the int flag, not a boolean, despite the name. Room does not store this value.
     */
    public int isDelete() {
        return isDelete;
    }

    public void setDelete(int delete) {
        isDelete = delete;
    }

    public static final int SYNC_NO_DELETE = 0;
    public static final int SYNC_WITH_DELETE = 1;

    /**
     * True when the status falls into either the in-progress group or the finished group.
     * isOperated runs only when isOperating is false.
     */
    public static boolean isOperatingOrOperated(DeviceCache deviceCache) {
        return isOperating(deviceCache) || isOperated(deviceCache);
    }

    public void setIsManage(boolean bool) {
        isManage = bool;
    }

    public boolean getIsManage() {
        return isManage;
    }

    /**
     * Compares the status with four CacheInfo.Action values: uploading, deleting, waiting to
     * delete and waiting to upload. The cache must be non-null, since getStatus is called on it
     * directly.
     */
    public static boolean isOperating(DeviceCache cache) {
        int status = cache.getStatus();
        return (status == CacheInfo.Action.UPLOADING.getValue()
                || status == CacheInfo.Action.DELETING.getValue()
                || status == CacheInfo.Action.WAITING_DELETE.getValue()
                || status == CacheInfo.Action.WAITING_UPLOAD.getValue());
    }

    /**
     * Compares the status with four finished outcomes: upload failed, upload succeeded with or
     * without deletion, and delete failed. A status that is neither in progress nor in this group
     * makes both helpers return false.
     */
    public static boolean isOperated(DeviceCache cache) {
        int status = cache.getStatus();
        return (status == CacheInfo.Action.UPLOAD_FAIL.getValue()
                || status == CacheInfo.Action.UPLOAD_SUCCESS_NO_DELETE.getValue()
                || status == CacheInfo.Action.UPLOAD_SUCCESS_DELETED.getValue()
                || status == CacheInfo.Action.DELETE_FAIL.getValue());
    }

   /**
    * Room converters for the waveform column. Each call builds its own Gson instance.
    */
   public static class Converters {
        @TypeConverter
        public List<Integer> fromString(String value) {
            // A TypeToken keeps the element type that generic erasure would lose, so Gson builds
            // Integers instead of its default number type.
            Type listType = new TypeToken<ArrayList<Integer>>() {
            }.getType();
            return new Gson().fromJson(value, listType);
        }

       @TypeConverter
       public String fromArrayList(List<Integer> list) {
           return new Gson().toJson(list);
       }

    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public long getOffset() {
        return offset;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public boolean isImporting() {
        return isImporting;
    }

    public void setImporting(boolean importing) {
        isImporting = importing;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int readed) {
        isReaded = readed;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Overwrites twenty-one fields of this object with values from origin and returns this object,
     * so the call can be chained. updateTime, checked, startTime, endTime, objectId, isManage,
     * isRecording, fileName and waveform keep the receiver's own values. origin must be non-null.
     */
    public DeviceCache copy(DeviceCache origin) {
        this.setStatus(origin.getStatus());
        this.setSessionId(origin.getSessionId());
        this.setSectionId(origin.getSectionId());
        this.setProgress(origin.getProgress());
        this.setDelete(origin.isDelete());
        this.setCreateTime(origin.getCreateTime());
        this.setDirName(origin.getDirName());
        this.setDuration(origin.getDuration());
        this.setRecordId(origin.getRecordId());
        this.setTotalFileLength(origin.getTotalFileLength());
        this.setUserId(origin.getUserId());
        this.setSerialNumber(origin.getSerialNumber());
        this.setOffset(origin.getOffset());
        this.setSimultaneous(origin.isSimultaneous());
        this.setTranslate(origin.isTranslate());
        this.setName(origin.getName());
        this.setOfflineImport(origin.isOfflineImport());
        this.setImporting(origin.isImporting());
        this.setIsReaded(origin.getIsReaded());
        this.setOtg(origin.isOtg());
        this.setDeviceModel(origin.getDeviceModel());
        return this;
    }

}
