/*
 * Room DAO for dialogue items, grouped by dialogue_id and paged newest first by _id.
 */
package com.mivenix.farosh.services.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mivenix.farosh.models.BilingualDialogueItem;

import io.reactivex.Maybe;

import java.util.List;

@Dao
public interface BilingualDialogueItemDao {
    /**
     * REPLACE removes any row with the same key before inserting. The Maybe emits the new row id
     * and runs only when subscribed.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<Long> insertDialogueItem(BilingualDialogueItem item);

    @Query("SELECT * FROM tbl_bilingual_dialogue_item where dialogue_id =:dialogueId ORDER BY _id DESC LIMIT :limit")
    List<BilingualDialogueItem> getLimitData(long dialogueId, int limit);

    /**
     * For the next page, pass the smallest _id of the previous page as id.
     */
    @Query("SELECT * FROM tbl_bilingual_dialogue_item WHERE (_id < :id AND dialogue_id =:dialogueId) ORDER BY _id DESC LIMIT :limit")
    List<BilingualDialogueItem> getDataLessThanId(long dialogueId, long id, int limit);

    @Query("DELETE FROM tbl_bilingual_dialogue_item where dialogue_id =:dialogueId")
    void deleteByDialogueId(long dialogueId);
}
