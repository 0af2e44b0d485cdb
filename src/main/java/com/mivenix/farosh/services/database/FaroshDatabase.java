/*
 * Room database over six entity tables, with schema version 4 and no exported schema file. Room
 * generates the subclass, and each abstract accessor returns the DAO instance that Room generates
 * for it.
 */
package com.mivenix.farosh.services.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.mivenix.farosh.models.BilingualDialogueItem;
import com.mivenix.farosh.models.BilingualDialogueRecord;
import com.mivenix.farosh.models.DeviceCache;
import com.mivenix.farosh.models.Record;
import com.mivenix.farosh.models.RecordSection;
import com.mivenix.farosh.models.TransferMessage;
import com.mivenix.farosh.services.database.dao.BilingualDialogueItemDao;
import com.mivenix.farosh.services.database.dao.BilingualDialogueRecordDao;
import com.mivenix.farosh.services.database.dao.MivenixCacheDao;
import com.mivenix.farosh.services.database.dao.RecordDao;
import com.mivenix.farosh.services.database.dao.RecordSectionDao;
import com.mivenix.farosh.services.database.dao.TransferMessageDao;

/**
 * Changing the columns of any listed entity requires raising version. Room then also needs a
 * migration or a destructive fallback configured on its builder.
 */
@Database(entities = {
        Record.class,
        RecordSection.class,
        DeviceCache.class,
        TransferMessage.class,
        BilingualDialogueItem.class,
        BilingualDialogueRecord.class
}, version = 4,exportSchema = false)
public abstract class FaroshDatabase extends RoomDatabase {
    public abstract RecordDao recordDao();
    public abstract RecordSectionDao recordSectionDao();
    public abstract MivenixCacheDao mivenixCacheDao();
    public abstract TransferMessageDao TransferMessageDao();
    // Returns the DAO for tbl_bilingual_dialogue_item rows, although the method name is shorter
    // than the type name.
    public abstract BilingualDialogueItemDao bilingualDialogueDao();
    public abstract BilingualDialogueRecordDao bilingualDialogueRecordDao();
}
