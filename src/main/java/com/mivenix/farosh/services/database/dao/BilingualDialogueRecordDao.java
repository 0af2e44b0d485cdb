/*
 * Room DAO for dialogue records. It offers lookup by id, per-user lists filtered by create_time
 * with BETWEEN (both ends inclusive) and optionally by sectionId, insert, update, delete, and two
 * single-column updates. The Maybe methods run when subscribed; the List and void methods run on
 * the calling thread.
 */
package com.mivenix.farosh.services.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.mivenix.farosh.models.BilingualDialogueRecord;

import io.reactivex.Maybe;

import java.util.List;

@Dao
public interface BilingualDialogueRecordDao {
    /**
     * 通过ID加载对话依据
     *
     * @param id
     */
    @Query("SELECT * FROM tbl_bilingual_dialogue_record WHERE _id =:id")
    Maybe<BilingualDialogueRecord> loadDialogueRecordById(long id);

    /**
     * 通过用户ID以及时间区间得到该用户所有的对话记录
     *
     * @param userId
     */
    @Query("SELECT * FROM tbl_bilingual_dialogue_record WHERE user_id =:userId AND create_time BETWEEN :startTime AND :endTime")
    List<BilingualDialogueRecord> loadDialogueRecordByUserId(String userId, long startTime, long endTime);

    /**
     * 通过用户ID、section以及时间区间得到该用户对话列表
     */
    @Query("SELECT * FROM tbl_bilingual_dialogue_record WHERE user_id =:userId AND sectionId =:sectionId AND create_time BETWEEN :startTime AND :endTime")
    List<BilingualDialogueRecord> loadDialogueRecordByUserIdAndSectionId(String userId, long sectionId, long startTime, long endTime);

    /**
     * REPLACE overwrites a record that has the same key.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<Long> insertDialogueRecord(BilingualDialogueRecord dialogueRecord);

    @Update
    Maybe<Integer> updateDialogueRecord(BilingualDialogueRecord dialogueRecord);

    @Query("DELETE FROM tbl_bilingual_dialogue_record WHERE _id =:id")
    void deleteDialogueRecordById(long id);

    /**
     * Mind the argument order: sectionId comes first, then the record id. updateReadStatus follows
     * the same order.
     */
    @Query("UPDATE tbl_bilingual_dialogue_record SET sectionId = :sectionId WHERE _id = :id")
    Maybe<Integer> updateSection(long sectionId, long id);

    @Query("UPDATE tbl_bilingual_dialogue_record SET isReaded = :isReaded WHERE _id = :id")
    Maybe<Integer> updateReadStatus(int isReaded, long id);
}
