/*
 * Pairs a section id with the ids of the records in it. The array is stored as passed, without a
 * copy, so later edits by the caller show through getRecordIds.
 */
package com.mivenix.farosh.models;

public class RecordRCategory {
    private long sectionId; // 专辑id
    private long[] recordIds;// Record Id 集合

    public long getSectionId() {
        return sectionId;
    }

    public void setSectionId(long sectionId) {
        this.sectionId = sectionId;
    }

    public long[] getRecordIds() {
        return recordIds;
    }

    public void setRecordIds(long[] recordIds) {
        this.recordIds = recordIds;
    }

    public RecordRCategory(long sectionId, long[] recordIds) {
        this.sectionId = sectionId;
        this.recordIds = recordIds;
    }
}
