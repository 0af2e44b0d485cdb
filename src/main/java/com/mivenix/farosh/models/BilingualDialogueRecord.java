/*
 * Room entity for one row of tbl_bilingual_dialogue_record. Where the field name and the stored
 * column name differ, @ColumnInfo maps them, and Room reads and writes the row through the getters
 * and setters.
 */
package com.mivenix.farosh.models;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A bilingual dialogue kept on the phone; its items are in tbl_bilingual_dialogue_item.
 */
@Entity(tableName = "tbl_bilingual_dialogue_record")
public class BilingualDialogueRecord {
    @PrimaryKey
    @ColumnInfo(name = "_id")
    private long id;

    @ColumnInfo(name = "user_id")
    private String userId;

    @ColumnInfo(name = "create_time")
    private long createTime;

    @ColumnInfo(name = "update_time")
    private long updateTime;

    private String name;

    private String description;

    /**
     * This defaultValue appears in the CREATE statement and in schema validation as DEFAULT 0.
     * Changing or dropping it changes the expected schema, so an existing database would then fail
     * validation unless a migration updates it.
     */
    @ColumnInfo(defaultValue = "0")
    private long sectionId;

    @ColumnInfo(defaultValue = "0")
    private int isReaded;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public int getIsReaded() {
        return isReaded;
    }

    public void setIsReaded(int isReaded) {
        this.isReaded = isReaded;
    }
}
