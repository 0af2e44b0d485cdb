/*
 * Implements RecordSectionDao with Room. The constructor builds one insert adapter and one delete
 * adapter for the RecordSection table, and each method wraps its SQL in an RxJava Maybe or
 * Flowable. Writes run inside a transaction only when subscribed, and they roll back if the
 * adapter throws. Reads map each cursor row to a new RecordSection by column name, and the
 * Flowables run the query again whenever the recordsection table is reported as changed. All work
 * goes through the single RoomDatabase held in __db.
 */
package com.mivenix.farosh.services.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mivenix.farosh.models.RecordSection;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordSectionDao_Impl implements RecordSectionDao {
  private final RoomDatabase __db;

  // Shares one compiled INSERT across all rows and all insertAll calls.
  private final EntityInsertionAdapter<RecordSection> __insertionAdapterOfRecordSection;

  private final EntityDeletionOrUpdateAdapter<RecordSection> __deletionAdapterOfRecordSection;

  public RecordSectionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecordSection = new EntityInsertionAdapter<RecordSection>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row with an existing sectionId overwrite the stored one instead of
        // failing. sectionId is bound exactly as given, so 0 is stored as 0 rather than being
        // assigned a new value.
        return "INSERT OR REPLACE INTO `RecordSection` (`sectionId`,`sectionName`,`createTime`,`count`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordSection value) {
        stmt.bindLong(1, value.getSectionId());
        // A null name or createTime is written as SQL NULL, because bindString does not accept
        // null.
        if (value.getSectionName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getSectionName());
        }
        if (value.getCreateTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCreateTime());
        }
        stmt.bindLong(4, value.getCount());
      }
    };
    this.__deletionAdapterOfRecordSection = new EntityDeletionOrUpdateAdapter<RecordSection>(__db) {
      @Override
      public String createQuery() {
        // Deletion matches only on sectionId, so the other fields of the passed object play no
        // part.
        return "DELETE FROM `RecordSection` WHERE `sectionId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RecordSection value) {
        stmt.bindLong(1, value.getSectionId());
      }
    };
  }

  @Override
  public Maybe<List<Long>> insertAll(final List<RecordSection> records) {
    return Maybe.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The transaction makes a multi-row insert all-or-nothing. If any row throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back every row.
        __db.beginTransaction();
        try {
          // Returns one row id per input record, in input order. An empty list yields an empty
          // list.
          List<Long> _result = __insertionAdapterOfRecordSection.insertAndReturnIdsList(records);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<List<Long>> insertAll(final RecordSection... records) {
    return Maybe.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfRecordSection.insertAndReturnIdsList(records);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<Integer> delete(final RecordSection recordSection) {
    return Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // handle returns the number of rows removed for that key, so the Integer is 1 when the
          // section existed and 0 when it did not.
          int _total = 0;
          _total += __deletionAdapterOfRecordSection.handle(recordSection);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Flowable<List<RecordSection>> getAll() {
    final String _sql = "SELECT * FROM recordsection";
    // Takes a pooled query object with no bind arguments. It is released in finalize below rather
    // than after each run, because the Flowable calls call again on every table change.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name tells Room which invalidations trigger a re-query, and false means the read
    // is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"recordsection"}, new Callable<List<RecordSection>>() {
      @Override
      public List<RecordSection> call() throws Exception {
        // Each run opens a fresh cursor and closes it in finally, so a mapping error does not
        // leave it open.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name once per run, so the mapping does not depend on column
          // order; a missing column throws.
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          // The row count sizes the list up front; for example, 12 rows give a capacity of 12.
          final List<RecordSection> _result = new ArrayList<RecordSection>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecordSection _item;
            _item = new RecordSection();
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final String _tmpSectionName;
            _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
            _item.setSectionName(_tmpSectionName);
            final String _tmpCreateTime;
            _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item.setCount(_tmpCount);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<RecordSection>> loadAllByIds(final long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The IN list gets one placeholder per id and is built per call because its length varies; for
    // example, three ids give IN (?,?,?).
    _stringBuilder.append(" FROM recordsection WHERE sectionId IN (");
    final int _inputSize = ids.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The 0 counts the fixed arguments, and this query has none.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (long _item : ids) {
      // Bind indices start at 1, so ids[0] goes to 1 and ids[1] to 2. The values are bound once
      // here, and every later re-run reuses the same ids.
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    return RxRoom.createFlowable(__db, false, new String[]{"recordsection"}, new Callable<List<RecordSection>>() {
      @Override
      public List<RecordSection> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfSectionName = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionName");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfCount = CursorUtil.getColumnIndexOrThrow(_cursor, "count");
          final List<RecordSection> _result = new ArrayList<RecordSection>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final RecordSection _item_1;
            _item_1 = new RecordSection();
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item_1.setSectionId(_tmpSectionId);
            final String _tmpSectionName;
            _tmpSectionName = _cursor.getString(_cursorIndexOfSectionName);
            _item_1.setSectionName(_tmpSectionName);
            final String _tmpCreateTime;
            _tmpCreateTime = _cursor.getString(_cursorIndexOfCreateTime);
            _item_1.setCreateTime(_tmpCreateTime);
            final int _tmpCount;
            _tmpCount = _cursor.getInt(_cursorIndexOfCount);
            _item_1.setCount(_tmpCount);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
