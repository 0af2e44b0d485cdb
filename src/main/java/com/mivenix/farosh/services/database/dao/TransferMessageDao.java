/*
 * Declares Room access to TransferMessage rows grouped by sessionId: insert one message, delete
 * all messages of a session, or read all of them.
 */
package com.mivenix.farosh.services.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.mivenix.farosh.models.TransferMessage;

import io.reactivex.Maybe;

import java.util.List;

/**
 * The translated sentences of a recording session, kept until the session's record is finished.
 */
@Dao
public interface TransferMessageDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    Maybe<Long> insertTransferMessage(TransferMessage transferMessage);

    @Query("DELETE FROM TransferMessage WHERE sessionId = :sessionId")
    Maybe<Integer> deleteTransferMessage(long sessionId);

    /**
     * Blocks the calling thread and returns the list directly.
     */
    @Query("SELECT * FROM TransferMessage WHERE sessionId = :sessionId")
    List<TransferMessage> loadAllNoFlow(long sessionId);
}
