/*
 * Declares Room access to the record table: reads that re-emit whenever the table changes, a
 * filter by section, inserts that replace on conflict, and a single-row delete.
 */
package com.mivenix.farosh.services.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mivenix.farosh.models.Record;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

@Dao
public interface RecordDao {
    @Query("SELECT * FROM record")
    Flowable<List<Record>> getAll();

    /**
     * The ids are compared with sectionId, so they must be section ids, not record keys.
     */
    @Query("SELECT * FROM record WHERE sectionId IN (:ids)")
    Flowable<List<Record>> loadAllByIds(long[] ids);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<List<Long>> insertAll(List<Record> records);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<List<Long>> insertAll(Record... records);

    @Delete
    Maybe<Integer> delete(Record record);
}
