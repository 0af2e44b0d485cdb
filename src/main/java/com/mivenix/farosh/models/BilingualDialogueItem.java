/*
 * Stores one line of a bilingual dialogue as a Room row in tbl_bilingual_dialogue_item, with the
 * original text, its translation, a uuid and the owning dialogue's id. The same object is also a
 * Parcelable, so it can be passed between Android components. Room persists every field except
 * playing, which lives only in memory and in parcels. The Parcel constructor and writeToParcel
 * handle ten fields in one fixed order, and that order must match on both sides.
 */
package com.mivenix.farosh.models;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = "tbl_bilingual_dialogue_item")
public class BilingualDialogueItem implements Parcelable {
    /**
     * Room generates the key on insert when id is 0, which is the value of a newly constructed
     * item. An item rebuilt from a Parcel keeps the id that was written.
     */
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    private long id;

    private int type;

    @ColumnInfo(name = "original_text")
    private String originalText;

    @ColumnInfo(name = "translation_text")
    private String translationText;

    @ColumnInfo(name = "uuid")
    private String uuid;

    @ColumnInfo(name = "dialogue_id")
    private long dialogueId;

    @Ignore
    private boolean playing;

    private boolean isFirstItem;

    public boolean isFirstItem() {
        return isFirstItem;
    }

    public void setFirstItem(boolean firstItem) {
        isFirstItem = firstItem;
    }

    /**
     * Room and callers use this no-argument constructor. It leaves isTranslate at its initializer
     * value, true.
     */
    public BilingualDialogueItem() {
    }

    /**
     * Reads the fields in the same order writeToParcel writes them: id, type, the three strings,
     * dialogueId, the two flags, lastPosition, then isTranslate. Adding a field means changing
     * both methods at the same position.
     */
    protected BilingualDialogueItem(Parcel in) {
        id = in.readLong();
        type = in.readInt();
        originalText = in.readString();
        translationText = in.readString();
        uuid = in.readString();
        dialogueId = in.readLong();
        // A boolean travels as one byte, and any nonzero byte reads back as true.
        playing = in.readByte() != 0;
        isFirstItem = in.readByte() != 0;
        lastPosition = in.readInt();
        isTranslate = in.readByte() != 0;
    }

    /**
     * Declared below the constructors, but field order in the source has no effect on the Parcel
     * order, which the two parcel methods alone fix.
     */
    @ColumnInfo(name = "last_position")
    private int lastPosition;

    /**
     * Defaults to true for items built with the no-argument constructor. The Parcel constructor
     * overwrites it with the value that was written.
     */
    @ColumnInfo(name = "is_translate")
    private boolean isTranslate = true;

    public boolean isTranslate() {
        return isTranslate;
    }

    public void setTranslate(boolean translate) {
        isTranslate = translate;
    }

    public int getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(int lastPosition) {
        this.lastPosition = lastPosition;
    }

    public long getDialogueId() {
        return dialogueId;
    }

    public void setDialogueId(long dialogueId) {
        this.dialogueId = dialogueId;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOriginalText() {
        return originalText;
    }

    public void setOriginalText(String originalText) {
        this.originalText = originalText;
    }

    public String getTranslationText() {
        return translationText;
    }

    public void setTranslationText(String translationText) {
        this.translationText = translationText;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Lists only the first seven fields; isFirstItem, lastPosition and isTranslate do not appear
     * in the output.
     */
    @Override
    public String toString() {
        return "BilingualDialogueItem{" +
                "id=" + id +
                ", type=" + type +
                ", originalText='" + originalText + '\'' +
                ", translationText='" + translationText + '\'' +
                ", uuid='" + uuid + '\'' +
                ", dialogueId=" + dialogueId +
                ", playing=" + playing +
                '}';
    }

    public static final Creator<BilingualDialogueItem> CREATOR = new Creator<BilingualDialogueItem>() {
        @Override
        public BilingualDialogueItem createFromParcel(Parcel source) {
            return new BilingualDialogueItem(source);
        }

        @Override
        public BilingualDialogueItem[] newArray(int size) {
            return new BilingualDialogueItem[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(type);
        dest.writeString(originalText);
        dest.writeString(translationText);
        dest.writeString(uuid);
        dest.writeLong(dialogueId);
        dest.writeByte(playing ? (byte) 1 : 0);
        dest.writeByte(isFirstItem ? (byte) 1 : 0);
        dest.writeInt(lastPosition);
        dest.writeByte(isTranslate ? (byte) 1 : 0);
    }

}
