/*
 * Implements RecordDao on top of a RoomDatabase. Writes go through two statement adapters built
 * once in the constructor: one inserts or replaces a Record by binding its 23 columns, and one
 * deletes by id. Each write runs in its own transaction when the returned Maybe is subscribed.
 * Reads return Flowables that rerun a SELECT whenever the record table changes. They turn each
 * cursor row back into a Record by reversing the insert's conversions: booleans are stored as 0/1
 * integers and RecordType as its integer code. The insert column list, the bind indices and the
 * column names read back must stay in step.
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

import com.mivenix.farosh.models.Record;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class RecordDao_Impl implements RecordDao {
  // Shared by both adapters and by every query; all transactions and change tracking run against
  // this database.
  private final RoomDatabase __db;

  // Holds one cached INSERT OR REPLACE statement for Record. With REPLACE, a row that breaks a
  // uniqueness constraint of the table is removed before the new row goes in, so inserting a
  // Record whose key already exists overwrites the stored row instead of failing.
  private final EntityInsertionAdapter<Record> __insertionAdapterOfRecord;

  // Matches only on the id column; the other fields of the Record passed in play no part in
  // finding the row to delete.
  private final EntityDeletionOrUpdateAdapter<Record> __deletionAdapterOfRecord;

  public RecordDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfRecord = new EntityInsertionAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        // Placeholder n takes the n-th column listed here, so bind() must use the same order.
        // Adding a column means listing it here, adding one more ?, binding it at the matching
        // index and reading it back in both queries.
        return "INSERT OR REPLACE INTO `Record` (`id`,`sectionId`,`updateTime`,`createTime`,`description`,`location`,`name`,`order`,`duration`,`recordType`,`mivenixOffline`,`mivenixSerialNumber`,`progress`,`isSimultaneous`,`isTranslate`,`isRecording`,`deviceType`,`objectId`,`sessionId`,`updateProgress`,`isImporting`,`isOtg`,`deviceModel`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        // Primitive fields are bound directly, since they cannot be absent.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getSectionId());
        stmt.bindLong(3, value.getUpdateTime());
        stmt.bindLong(4, value.getCreateTime());
        // Reference fields are checked first so that an absent value is stored as SQL NULL rather
        // than passed to bindString.
        if (value.getDescription() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDescription());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLocation());
        }
        if (value.getName() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getName());
        }
        if (value.getOrder() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getOrder());
        }
        stmt.bindLong(9, value.getDuration());
        final Integer _tmp;
        // The enum is stored as the integer returned by getRecordTypeInt. A null result is stored
        // as NULL, and the readers pass that null back to getRecordType.
        _tmp = Record.RecordType.getRecordTypeInt(value.getRecordType());
        if (_tmp == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, _tmp);
        }
        final int _tmp_1;
        // Booleans are written as 1 for true and 0 for false; the readers treat any nonzero value
        // as true.
        _tmp_1 = value.isMivenixOffline() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getMivenixSerialNumber() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getMivenixSerialNumber());
        }
        stmt.bindLong(13, value.getProgress());
        final int _tmp_2;
        _tmp_2 = value.isSimultaneous() ? 1 : 0;
        stmt.bindLong(14, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTranslate() ? 1 : 0;
        stmt.bindLong(15, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isRecording() ? 1 : 0;
        stmt.bindLong(16, _tmp_4);
        stmt.bindLong(17, value.getDeviceType());
        if (value.getObjectId() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getObjectId());
        }
        stmt.bindLong(19, value.getSessionId());
        stmt.bindLong(20, value.getUpdateProgress());
        final int _tmp_5;
        _tmp_5 = value.isImporting() ? 1 : 0;
        stmt.bindLong(21, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.isOtg() ? 1 : 0;
        stmt.bindLong(22, _tmp_6);
        if (value.getDeviceModel() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getDeviceModel());
        }
      }
    };
    this.__deletionAdapterOfRecord = new EntityDeletionOrUpdateAdapter<Record>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `Record` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Record value) {
        // Binds the record's id into the single ? of the DELETE.
        stmt.bindLong(1, value.getId());
      }
    };
  }

  @Override
  public Maybe<List<Long>> insertAll(final List<Record> records) {
    return Maybe.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        // The batch shares one transaction. If any insert throws, setTransactionSuccessful is
        // skipped and endTransaction in the finally rolls the whole batch back. The error then
        // reaches the subscriber, so no partial batch is left behind.
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfRecord.insertAndReturnIdsList(records);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<List<Long>> insertAll(final Record... records) {
    return Maybe.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          List<Long> _result = __insertionAdapterOfRecord.insertAndReturnIdsList(records);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<Integer> delete(final Record record) {
    return Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        __db.beginTransaction();
        try {
          // Starts at zero and adds the affected-row count reported by handle for this record.
          int _total = 0;
          _total += __deletionAdapterOfRecord.handle(record);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Flowable<List<Record>> getAll() {
    // The lower-case name reaches the same table as `Record` in the writes, because SQLite table
    // names are not case-sensitive.
    final String _sql = "SELECT * FROM record";
    // The query has no arguments. It is built once per getAll call and reused every time the
    // callable below reruns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table name tells Room which writes should trigger a new query. False means the callable
    // is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"record"}, new Callable<List<Record>>() {
      @Override
      public List<Record> call() throws Exception {
        // Runs once per emission. The cursor is closed in the finally block even if mapping a row
        // throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indices are looked up by name once per query, so the physical column order does
          // not matter. A missing column throws before any row is read.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "recordType");
          final int _cursorIndexOfMivenixOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "mivenixOffline");
          final int _cursorIndexOfMivenixSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mivenixSerialNumber");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfUpdateProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "updateProgress");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          // Sized to the row count so the list does not need to grow while rows are added.
          final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Record _item;
            _item = new Record();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item.setId(_tmpId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item.setDescription(_tmpDescription);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            _item.setLocation(_tmpLocation);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpOrder;
            _tmpOrder = _cursor.getString(_cursorIndexOfOrder);
            _item.setOrder(_tmpOrder);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final Integer _tmp;
            // NULL is checked separately so that a missing type stays null instead of being read
            // as an integer.
            if (_cursor.isNull(_cursorIndexOfRecordType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfRecordType);
            }
            final Record.RecordType _tmpRecordType;
            _tmpRecordType = Record.RecordType.getRecordType(_tmp);
            _item.setRecordType(_tmpRecordType);
            final boolean _tmpMivenixOffline;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMivenixOffline);
            // Any nonzero stored value reads as true, matching the 1/0 written by the insert
            // adapter.
            _tmpMivenixOffline = _tmp_1 != 0;
            _item.setMivenixOffline(_tmpMivenixOffline);
            final String _tmpMivenixSerialNumber;
            _tmpMivenixSerialNumber = _cursor.getString(_cursorIndexOfMivenixSerialNumber);
            _item.setMivenixSerialNumber(_tmpMivenixSerialNumber);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final boolean _tmpIsSimultaneous;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_2 != 0;
            _item.setSimultaneous(_tmpIsSimultaneous);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _item.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsRecording;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_4 != 0;
            _item.setRecording(_tmpIsRecording);
            final int _tmpDeviceType;
            _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
            _item.setDeviceType(_tmpDeviceType);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _item.setObjectId(_tmpObjectId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final int _tmpUpdateProgress;
            _tmpUpdateProgress = _cursor.getInt(_cursorIndexOfUpdateProgress);
            _item.setUpdateProgress(_tmpUpdateProgress);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _item.setImporting(_tmpIsImporting);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _item.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _item.setDeviceModel(_tmpDeviceModel);
            // Rows are added in cursor order; the SELECT has no ORDER BY.
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage-collected, because
      // every re-query needs it until the Flowable drops it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<List<Record>> loadAllByIds(final long[] ids) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM record WHERE sectionId IN (");
    final int _inputSize = ids.length;
    // Appends one ? per id, separated by commas. For ids {4, 9, 12} the SQL becomes SELECT * FROM
    // record WHERE sectionId IN (?,?,?), and the loop below binds 4, 9 and 12 to placeholders 1, 2
    // and 3. An empty array appends no placeholders.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // Bind indices start at 1. The values are bound here, when the method is called, so changing
    // the array afterwards does not change the query.
    int _argIndex = 1;
    for (long _item : ids) {
      _statement.bindLong(_argIndex, _item);
      _argIndex ++;
    }
    // Tracks the same table as getAll, so any write to record reruns this filtered query too.
    return RxRoom.createFlowable(__db, false, new String[]{"record"}, new Callable<List<Record>>() {
      @Override
      public List<Record> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "order");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfRecordType = CursorUtil.getColumnIndexOrThrow(_cursor, "recordType");
          final int _cursorIndexOfMivenixOffline = CursorUtil.getColumnIndexOrThrow(_cursor, "mivenixOffline");
          final int _cursorIndexOfMivenixSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "mivenixSerialNumber");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfDeviceType = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceType");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfUpdateProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "updateProgress");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final List<Record> _result = new ArrayList<Record>(_cursor.getCount());
          // Maps each row the same way as getAll. A change to one reader must be copied to the
          // other and to the insert adapter.
          while(_cursor.moveToNext()) {
            final Record _item_1;
            _item_1 = new Record();
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            _item_1.setId(_tmpId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item_1.setSectionId(_tmpSectionId);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item_1.setUpdateTime(_tmpUpdateTime);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item_1.setCreateTime(_tmpCreateTime);
            final String _tmpDescription;
            _tmpDescription = _cursor.getString(_cursorIndexOfDescription);
            _item_1.setDescription(_tmpDescription);
            final String _tmpLocation;
            _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            _item_1.setLocation(_tmpLocation);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item_1.setName(_tmpName);
            final String _tmpOrder;
            _tmpOrder = _cursor.getString(_cursorIndexOfOrder);
            _item_1.setOrder(_tmpOrder);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item_1.setDuration(_tmpDuration);
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfRecordType)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfRecordType);
            }
            final Record.RecordType _tmpRecordType;
            _tmpRecordType = Record.RecordType.getRecordType(_tmp);
            _item_1.setRecordType(_tmpRecordType);
            final boolean _tmpMivenixOffline;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfMivenixOffline);
            _tmpMivenixOffline = _tmp_1 != 0;
            _item_1.setMivenixOffline(_tmpMivenixOffline);
            final String _tmpMivenixSerialNumber;
            _tmpMivenixSerialNumber = _cursor.getString(_cursorIndexOfMivenixSerialNumber);
            _item_1.setMivenixSerialNumber(_tmpMivenixSerialNumber);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item_1.setProgress(_tmpProgress);
            final boolean _tmpIsSimultaneous;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_2 != 0;
            _item_1.setSimultaneous(_tmpIsSimultaneous);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _item_1.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsRecording;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_4 != 0;
            _item_1.setRecording(_tmpIsRecording);
            final int _tmpDeviceType;
            _tmpDeviceType = _cursor.getInt(_cursorIndexOfDeviceType);
            _item_1.setDeviceType(_tmpDeviceType);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _item_1.setObjectId(_tmpObjectId);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item_1.setSessionId(_tmpSessionId);
            final int _tmpUpdateProgress;
            _tmpUpdateProgress = _cursor.getInt(_cursorIndexOfUpdateProgress);
            _item_1.setUpdateProgress(_tmpUpdateProgress);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _item_1.setImporting(_tmpIsImporting);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _item_1.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _item_1.setDeviceModel(_tmpDeviceModel);
            _result.add(_item_1);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the statement holding the bound ids to Room's pool once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
