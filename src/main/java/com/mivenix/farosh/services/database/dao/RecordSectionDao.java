/*
 * Declares Room's data access for RecordSection rows: two reactive reads of the recordsection
 * table, plus insert-or-replace and delete writes that run only when their Maybe is subscribed.
 */
package com.mivenix.farosh.services.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mivenix.farosh.models.RecordSection;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.List;

@Dao
public interface RecordSectionDao {

    @Query("SELECT * FROM recordsection")
    Flowable<List<RecordSection>> getAll();

    /**
     * The given values are matched against sectionId.
     */
    @Query("SELECT * FROM recordsection WHERE sectionId IN (:ids)")
    Flowable<List<RecordSection>> loadAllByIds(long[] ids);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<List<Long>> insertAll(List<RecordSection> records);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<List<Long>> insertAll(RecordSection... records);

    @Delete
    Maybe<Integer> delete(RecordSection recordSection);
}
