/*
 * Maps BilingualDialogueRecord objects to rows of tbl_bilingual_dialogue_record and back, using
 * Room's statement adapters on one RoomDatabase. The constructor prepares the insert and update
 * adapters and three shared single-purpose statements, and the methods borrow them. Insert,
 * update, section and read-status changes, and the lookup by id, return an RxJava Maybe that does
 * its work only when subscribed. Delete and the two user-based list queries run at once on the
 * caller's thread. Every write runs inside its own begin, set-successful, end transaction, so a
 * thrown exception rolls it back.
 */
package com.mivenix.farosh.services.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mivenix.farosh.models.BilingualDialogueRecord;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BilingualDialogueRecordDao_Impl implements BilingualDialogueRecordDao {
  // Database that every adapter, statement, transaction and query in this class goes through.
  private final RoomDatabase __db;

  // Writes a whole record; because the SQL is INSERT OR REPLACE, a record whose id already exists
  // overwrites that row instead of failing.
  private final EntityInsertionAdapter<BilingualDialogueRecord> __insertionAdapterOfBilingualDialogueRecord;

  // Rewrites every column of the row whose _id matches the record's id.
  private final EntityDeletionOrUpdateAdapter<BilingualDialogueRecord> __updateAdapterOfBilingualDialogueRecord;

  // Statement reused by every delete call; it is borrowed with acquire and must be returned with
  // release before another caller can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteDialogueRecordById;

  private final SharedSQLiteStatement __preparedStmtOfUpdateSection;

  // Shared statement that sets only the isReaded column of one row.
  private final SharedSQLiteStatement __preparedStmtOfUpdateReadStatus;

  // Takes the database that all these adapters and statements attach to; SQL is only supplied
  // through createQuery, so nothing here runs SQL.
  public BilingualDialogueRecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBilingualDialogueRecord = new EntityInsertionAdapter<BilingualDialogueRecord>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `tbl_bilingual_dialogue_record` (`_id`,`user_id`,`create_time`,`update_time`,`name`,`description`,`sectionId`,`isReaded`) VALUES (?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BilingualDialogueRecord value) {
        // Placeholders are numbered from 1 in column order, so slot 1 is _id and slot 8 is
        // isReaded; any change to the column list must keep the bind order in step.
        stmt.bindLong(1, value.getId());
        // Nullable text columns get an explicit NULL rather than passing a null string to
        // bindString.
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        // Times and sectionId are primitive longs and always bound as numbers, never NULL.
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getUpdateTime());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        stmt.bindLong(7, value.getSectionId());
        // The read flag is an int getter but is stored through bindLong, so the column holds an
        // integer such as 0 or 1.
        stmt.bindLong(8, value.getIsReaded());
      }
    };
    this.__updateAdapterOfBilingualDialogueRecord = new EntityDeletionOrUpdateAdapter<BilingualDialogueRecord>(__db) {
      @Override
      public String createQuery() {
        // UPDATE OR ABORT stops and rolls back the statement on a constraint conflict, such as
        // setting _id to a value another row already has.
        return "UPDATE OR ABORT `tbl_bilingual_dialogue_record` SET `_id` = ?,`user_id` = ?,`create_time` = ?,`update_time` = ?,`name` = ?,`description` = ?,`sectionId` = ?,`isReaded` = ? WHERE `_id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BilingualDialogueRecord value) {
        stmt.bindLong(1, value.getId());
        if (value.getUserId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserId());
        }
        stmt.bindLong(3, value.getCreateTime());
        stmt.bindLong(4, value.getUpdateTime());
        if (value.getName() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getName());
        }
        if (value.getDescription() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getDescription());
        }
        stmt.bindLong(7, value.getSectionId());
        stmt.bindLong(8, value.getIsReaded());
        // The id is bound twice: slot 1 rewrites _id and slot 9 picks the row in WHERE, so the key
        // itself never changes through this adapter.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteDialogueRecordById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_bilingual_dialogue_record WHERE _id =?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tbl_bilingual_dialogue_record SET sectionId = ? WHERE _id = ?";
        return _query;
      }
    };
    // Binds isReaded first and the row id second, matching the two placeholders in order.
    this.__preparedStmtOfUpdateReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE tbl_bilingual_dialogue_record SET isReaded = ? WHERE _id = ?";
        return _query;
      }
    };
  }

  @Override
  public Maybe<Long> insertDialogueRecord(final BilingualDialogueRecord dialogueRecord) {
    // Nothing touches the database until a subscriber arrives, and each new subscription inserts
    // again.
    return Maybe.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Returns the row id SQLite assigned or kept, which becomes the Maybe's single value.
          long _result = __insertionAdapterOfBilingualDialogueRecord.insertAndReturnId(dialogueRecord);
          // Without this mark, endTime in finally rolls the insert back.
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Emits the number of rows changed: 1 when a row with the record's id exists, 0 when none does.
  @Override
  public Maybe<Integer> updateDialogueRecord(final BilingualDialogueRecord dialogueRecord) {
    return Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // The adapter returns the rows affected; the running total starts at 0 so a missing row
          // yields 0 rather than an error.
          _total +=__updateAdapterOfBilingualDialogueRecord.handle(dialogueRecord);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  // Runs synchronously, so the caller decides which thread does the delete; deleting an id with no
  // row is not an error.
  @Override
  public void deleteDialogueRecordById(final long id) {
    // Room's guard against running this blocking call while a suspending transaction is open on
    // the same database.
    __db.assertNotSuspendingTransaction();
    // Borrows the shared statement; binding happens before the transaction starts, and the finally
    // block returns it even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteDialogueRecordById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends so the next caller gets a statement this call no
      // longer uses.
      __preparedStmtOfDeleteDialogueRecordById.release(_stmt);
    }
  }

  // Binds sectionId then id; emits how many rows now carry the new section, 0 if the id matches
  // nothing.
  @Override
  public Maybe<Integer> updateSection(final long sectionId, final long id) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is acquired inside the callable, so each subscription borrows and binds
        // its own use of it and the values are read at run time.
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSection.acquire();
        int _argIndex = 1;
        _argIndex = 1;
        _stmt.bindLong(_argIndex, sectionId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          // executeUpdateDelete gives the changed-row count, boxed as the emitted Integer.
          return _result;
        } finally {
          __db.endTransaction();
          // Returning the statement in finally keeps it reusable after a failed update as well.
          __preparedStmtOfUpdateSection.release(_stmt);
        }
      }
    });
    return _result;
  }

  // Same flow as updateSection, but the new value goes into isReaded.
  @Override
  public Maybe<Integer> updateReadStatus(final int isReaded, final long id) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadStatus.acquire();
        int _argIndex = 1;
        _argIndex = 1;
        _stmt.bindLong(_argIndex, isReaded);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateReadStatus.release(_stmt);
        }
      }
    });
    return _result;
  }

  // Emits the matching record, or completes with no value when no row has that id, because the
  // callable then returns null.
  @Override
  public Maybe<BilingualDialogueRecord> loadDialogueRecordById(final long id) {
    final String _sql = "SELECT * FROM tbl_bilingual_dialogue_record WHERE _id =?";
    // The query object is taken and bound now, at call time, not when the Maybe is subscribed, so
    // every subscription reuses this one bound id.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    return Maybe.fromCallable(new Callable<BilingualDialogueRecord>() {
      @Override
      public BilingualDialogueRecord call() throws Exception {
        // Runs the query on the subscriber's thread each time the Maybe is subscribed.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once, before reading rows; a missing column
          // throws instead of reading the wrong field.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final BilingualDialogueRecord _result;
          // _id is the key, so at most one row can match; only the first is read.
          if(_cursor.moveToFirst()) {
            _result = new BilingualDialogueRecord();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpUserId;
            _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _result.setDescription(_tmpDescription);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _result.setSectionId(_tmpSectionId);
            final int _tmpIsReaded;
            _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
            _result.setIsReaded(_tmpIsReaded);
          } else {
            // A null result is what turns the Maybe into an empty completion.
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      // The query is released only when the callable object is finalized, because the Maybe may be
      // subscribed more than once and each run needs the bound query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns, synchronously, the user's records whose create_time lies in the range with both ends
  // included; for startTime 100 and endTime 200, rows at 100 and at 200 both match, and a start
  // above the end matches nothing.
  @Override
  public List<BilingualDialogueRecord> loadDialogueRecordByUserId(String userId, long startTime, long endTime) {
    final String _sql = "SELECT * FROM tbl_bilingual_dialogue_record WHERE user_id =? AND create_time BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    _argIndex = 1;
    // A null userId binds NULL, and in SQL user_id = NULL is never true, so that call returns an
    // empty list rather than every user's records.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    // Blocking query on the caller's thread, guarded the same way as the delete.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
      final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
      // Sized from the row count so filling the list does not regrow it; with no rows the method
      // returns an empty list, never null.
      final List<BilingualDialogueRecord> _result = new ArrayList<BilingualDialogueRecord>(_cursor.getCount());
      // Each row becomes a fresh record object; the text columns come back as null where the row
      // stores NULL.
      while(_cursor.moveToNext()) {
        final BilingualDialogueRecord _item;
        _item = new BilingualDialogueRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final long _tmpSectionId;
        _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.setSectionId(_tmpSectionId);
        final int _tmpIsReaded;
        _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
        _item.setIsReaded(_tmpIsReaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This query is not wrapped in a Maybe, so it can be released as soon as the cursor is
      // closed.
      _statement.release();
    }
  }

  // Same as loadDialogueRecordByUserId with the extra condition that sectionId must match;
  // placeholders are bound as user, section, start, end.
  @Override
  public List<BilingualDialogueRecord> loadDialogueRecordByUserIdAndSectionId(String userId, long sectionId, long startTime, long endTime) {
    final String _sql = "SELECT * FROM tbl_bilingual_dialogue_record WHERE user_id =? AND sectionId =? AND create_time BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    _argIndex = 1;
    // A null userId again binds NULL and so matches no rows.
    if (userId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, endTime);
    // Runs on the caller's thread, and both the cursor and the query are freed in finally even if
    // mapping a row throws.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "create_time");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "update_time");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
      final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
      final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
      final List<BilingualDialogueRecord> _result = new ArrayList<BilingualDialogueRecord>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BilingualDialogueRecord _item;
        _item = new BilingualDialogueRecord();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final String _tmpUserId;
        _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpDescription;
        _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
        _item.setDescription(_tmpDescription);
        final long _tmpSectionId;
        _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.setSectionId(_tmpSectionId);
        final int _tmpIsReaded;
        _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
        _item.setIsReaded(_tmpIsReaded);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
