/*
 * Describes one recording as a Room entity that is also passed between Android components as a
 * Parcel and sorted by creation time. Fields without @Ignore become table columns. The @Ignore
 * fields live only in memory, yet they still travel through writeToParcel and the Parcel
 * constructor, which must read fields in exactly the order they were written. The nested
 * RecordType enum converts to and from its own numeral for Room and Gson, but the Parcel form
 * stores its ordinal instead. compareTo orders records newest first.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;
import androidx.room.TypeConverter;
import androidx.room.TypeConverters;

import com.google.gson.annotations.SerializedName;

/**
 * 录音
 */
@Entity
public class Record implements Parcelable, Comparable<Record> {
    @PrimaryKey
    private long id;// 录音文件唯一标识
    private long sectionId = -1; // 专辑ID  : -1  无专辑 ; 专辑id  当前记录属于专辑
    private long updateTime; // 更新时间
    private long createTime; // 创建时间
    private String description;// 描述信息
    private String location;// 地理位置
    private String name; // 文件名称
    private String order;
    private long duration; // 文件时长
    @TypeConverters(RecordType.class)
    private RecordType recordType = RecordType.NONE;// 默认none
    private boolean mivenixOffline;// 纽曼离线文件
    private String mivenixSerialNumber;// 纽曼序列号
    private int progress;// 纽曼离线文件同步进度
    private boolean isSimultaneous;// 是否录音同传
    private boolean isTranslate;// 是否离线转写
    private boolean isRecording;// 是否正在录音,用于暂停后继续录音的状态标识
    private int deviceType; //设备类型： 纽曼需要 1，2，3...
    private String objectId; // 后台 OSS ID
    private long sessionId;// 纽曼录音生成的sessionId
    /**
     * Starts at -1, while progress starts at 0, so a fresh record can be told apart from one whose
     * update has reached 0.
     */
    private int updateProgress = -1; // 更新进度
    private boolean isImporting;// 是否导入中
    private boolean isOtg;// 是否otg文件

    @Ignore
    private int isReaded = 1;// 是否已读
    @Ignore
    private long tempId; // 临时Record ID

    @Ignore
    private int _continue;// 断点续传后的标记 (只是作为断点续传作用)
    @Ignore
    private String _deviceId;  // 设备ID(不是设备序列号)
    @Ignore
    private int role; // 0为个人文件、1为共享文件 (文件拥有者可见：0，1)、2为下载文件（大家可见 ：0，2）
    private String deviceModel; // 设备型号

    public String ztoString() {
        return "Record{" +
                "id=" + id +
                ", sectionId=" + sectionId +
                ", updateTime=" + updateTime +
                ", createTime=" + createTime +
                ", description='" + description + '\'' +
                ", location='" + location + '\'' +
                ", name='" + name + '\'' +
                ", order='" + order + '\'' +
                ", duration=" + duration +
                ", recordType=" + recordType +
                ", mivenixOffline=" + mivenixOffline +
                ", mivenixSerialNumber='" + mivenixSerialNumber + '\'' +
                ", progress=" + progress +
                ", isSimultaneous=" + isSimultaneous +
                ", isTranslate=" + isTranslate +
                ", isRecording=" + isRecording +
                ", deviceType=" + deviceType +
                ", objectId='" + objectId + '\'' +
                ", sessionId=" + sessionId +
                ", updateProgress=" + updateProgress +
                ", isImporting=" + isImporting +
                ", isReaded=" + isReaded +
                ", isOtg=" + isOtg +
                ", deviceModel='" + deviceModel + '\'' +
                ", _continue=" + _continue +
                ", _deviceId='" + _deviceId + '\'' +
                ", role=" + role +
                ", tempId=" + tempId +
                '}';
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public int getUpdateProgress() {
        return updateProgress;
    }

    public void setUpdateProgress(int updateProgress) {
        this.updateProgress = updateProgress;
    }

    public boolean isImporting() {
        return isImporting;
    }

    public void setImporting(boolean importing) {
        isImporting = importing;
    }

    public boolean isOtg() {
        return isOtg;
    }

    public void setOtg(boolean otg) {
        isOtg = otg;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    /**
     * Falls back to createTime while updateTime is still 0, so a record created at 1000 and never
     * updated reports 1000. The raw updateTime field itself stays 0, and that raw value is what
     * writeToParcel sends.
     */
    public long getUpdateTime() {
        if (updateTime == 0) {
            return createTime;
        }
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public RecordType getRecordType() {
        return recordType;
    }

    public void setRecordType(RecordType recordType) {
        this.recordType = recordType;
    }

    /**
     * Returns the int resume marker, not a boolean.
     */
    public int isContinue() {
        return _continue;
    }

    public void setContinue(int _continue) {
        this._continue = _continue;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Reads and writes _deviceId, which is a different field from mivenixSerialNumber.
     */
    public String getDeviceId() {
        return _deviceId;
    }

    public void setDeviceId(String deviceId) {
        this._deviceId = deviceId;
    }

    public enum RecordType {
        @SerializedName("1")
        NONE(1),
        @SerializedName("2")
        GREETING(2),
        @SerializedName("3")
        TRANSLATION(3),
        @SerializedName("4")
        VOICE_TEXT_RECORD(4),
        @SerializedName("5")
        IMPORTED_FILE(5),
        @SerializedName("6")
        BILINGUAL_TRANSLATION(6),
        @SerializedName("8")
        VOICE_OTG_RECORD(8), // 纽曼OTG录音
        @SerializedName("9")
        VOICE_OTG_RECORD_WEB(9); // 纽曼OTG录音 WEB

        private final int numeral;

        RecordType(int i) {
            this.numeral = i;
        }

        /**
         * Scans all values for a matching numeral. An unknown number such as 7 finds no match and
         * returns null, so a stored 7 loads as a null recordType.
         */
        @TypeConverter
        public static RecordType getRecordType(int numeral) {
            for (RecordType recordType : RecordType.values()) {
                if (recordType.numeral == numeral) {
                    return recordType;
                }
            }
            return null;
        }

        /**
         * Returns the numeral of the given constant; the argument must not be null, since its
         * field is read directly.
         */
        @TypeConverter
        public static Integer getRecordTypeInt(RecordType recordType) {
            return recordType.numeral;
        }
    }

    public boolean isMivenixOffline() {
        return mivenixOffline;
    }

    public void setMivenixOffline(boolean mivenixOffline) {
        this.mivenixOffline = mivenixOffline;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes fields in a fixed order that the Parcel constructor reads back one for one, so
     * adding, removing or moving a line here needs the same change there. recordType goes out as
     * its ordinal, so it must be non-null. Each boolean goes out as a single byte.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.sectionId);
        dest.writeLong(this.updateTime);
        dest.writeLong(this.createTime);
        dest.writeString(this.description);
        dest.writeString(this.location);
        dest.writeString(this.name);
        dest.writeString(this.order);
        dest.writeLong(this.duration);
        dest.writeInt(this.recordType.ordinal());
        dest.writeByte(this.mivenixOffline ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isRecording ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSimultaneous ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isTranslate ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isImporting ? (byte) 1 : (byte) 0);
        dest.writeInt(this.isReaded);
        dest.writeByte(this.isOtg ? (byte) 1 : (byte) 0);
        dest.writeInt(this._continue);
        dest.writeString(this._deviceId);
        dest.writeInt(this.role);
        dest.writeString(this.mivenixSerialNumber);
        dest.writeInt(this.progress);
        dest.writeInt(this.deviceType);
        dest.writeLong(this.tempId);
        dest.writeString(this.objectId);
        dest.writeString(this.deviceModel);
        dest.writeLong(this.sectionId);
        dest.writeLong(this.sessionId);
        dest.writeInt(this.updateProgress);
    }

    /**
     * Leaves every field at its default: sectionId -1, recordType NONE, updateProgress -1,
     * isReaded 1, and everything else zero, false or null.
     */
    public Record() {
    }

    protected Record(Parcel in) {
        this.id = in.readLong();
        this.sectionId = in.readLong();
        this.updateTime = in.readLong();
        this.createTime = in.readLong();
        this.description = in.readString();
        this.location = in.readString();
        this.name = in.readString();
        this.order = in.readString();
        this.duration = in.readLong();
        // Looks the type up by ordinal, matching the write side. An ordinal outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException, and reordering the enum constants changes what an
        // earlier parcel decodes to.
        int tmpRecordType = in.readInt();
        this.recordType = RecordType.values()[tmpRecordType];
        this.mivenixOffline = in.readByte() != 0;
        this.isRecording = in.readByte() != 0;
        this.isSimultaneous = in.readByte() != 0;
        this.isTranslate = in.readByte() != 0;
        this.isImporting = in.readByte() != 0;
        this.isReaded = in.readInt();
        this.isOtg = in.readByte() != 0;
        this._continue = in.readInt();
        this._deviceId = in.readString();
        this.role = in.readInt();
        this.mivenixSerialNumber = in.readString();
        this.progress = in.readInt();
        this.deviceType = in.readInt();
        this.tempId = in.readLong();
        this.objectId = in.readString();
        this.deviceModel = in.readString();
        // Reads the second sectionId value, which replaces the one read earlier; it must stay
        // between deviceModel and sessionId to match the writer.
        this.sectionId = in.readLong();
        this.sessionId = in.readLong();
        this.updateProgress = in.readInt();
    }

    public static final Parcelable.Creator<Record> CREATOR = new Parcelable.Creator<Record>() {
        @Override
        public Record createFromParcel(Parcel source) {
            return new Record(source);
        }

        @Override
        public Record[] newArray(int size) {
            return new Record[size];
        }
    };

    public String getMivenixSerialNumber() {
        return mivenixSerialNumber;
    }

    public void setMivenixSerialNumber(String mivenixSerialNumber) {
        this.mivenixSerialNumber = mivenixSerialNumber;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setSimultaneous(boolean isSimultaneous) {
        this.isSimultaneous = isSimultaneous;
    }

    public boolean isSimultaneous() {
        return this.isSimultaneous;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isTranslate() {
        return isTranslate;
    }

    public void setTranslate(boolean translate) {
        isTranslate = translate;
    }


    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    /**
     * Sorts newest first: a record created at 200 compared with one created at 100 returns -1, so
     * it comes first, and equal createTime returns 0. Only createTime counts; updateTime is
     * ignored.
     */
    @Override
    public int compareTo(Record otherRecord) {
        if (createTime == otherRecord.createTime){
            return 0;
        }else if (this.createTime > otherRecord.createTime){
            return -1;
        }else {
            return 1;
        }
    }
}
