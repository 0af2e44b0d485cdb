/*
 * Room entity named after the class, so its table is RecordSection and its columns carry the field
 * names. The same class also serves as one item of the section list response.
 */
package com.mivenix.farosh.models;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A record category: a row of the local table and the item of GET business/record/section.
 */
@Entity
public class RecordSection {
    @PrimaryKey
    private long sectionId;
    private String sectionName;
    /** Milliseconds, as a decimal string. */
    private String createTime;
    private int count;

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
