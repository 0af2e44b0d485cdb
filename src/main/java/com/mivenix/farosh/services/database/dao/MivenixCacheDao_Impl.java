/*
 * Maps DeviceCache objects to rows of the devicecache table in a RoomDatabase and back, and
 * exposes the writes and most reads as RxJava Maybe or Flowable sources that do nothing until
 * subscribed. The constructor builds one insert adapter, a delete adapter and an update adapter
 * that both match rows on dirName, and five shared single-statement writes. Each write method
 * wraps its statement in a transaction that commits only if the statement returns without
 * throwing. Reads bind their arguments when the method is called; each run then looks up every
 * column index by name and copies all 28 columns into fresh DeviceCache objects, turning 0/1
 * integers back into booleans and the waveform text back into a list through
 * DeviceCache.Converters. getAllCaches is the one read that runs at once on the calling thread,
 * and getAll emits again whenever the devicecache table changes.
 */
package com.mivenix.farosh.services.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mivenix.farosh.models.DeviceCache;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Holds only the database, one converter and the statement objects built in the constructor. Each
 * method either queries directly or packs its work into a callable that runs when a subscriber
 * triggers it.
 */
public final class MivenixCacheDao_Impl implements MivenixCacheDao {
  /**
   * Turns the waveform list into one text column on write (fromArrayList) and back into a
   * List<Integer> on read (fromString). The insert adapter, the update adapter and every read
   * share this instance, so rows written earlier must still parse with fromString after any change
   * to the format.
   */
  private final DeviceCache.Converters __converters = new DeviceCache.Converters();

  /**
   * The database that every statement, transaction and query in this class runs against; set once
   * by the constructor and never replaced.
   */
  private final RoomDatabase __db;

  /**
   * Writes a whole DeviceCache as one row for insertDeviceCache and insertAll. Its SQL replaces
   * any row that clashes on a unique or primary key instead of failing.
   */
  private final EntityInsertionAdapter<DeviceCache> __insertionAdapterOfDeviceCache;

  /**
   * Deletes the row whose dirName equals the entity's dirName; no other field of the entity is
   * read.
   */
  private final EntityDeletionOrUpdateAdapter<DeviceCache> __deletionAdapterOfDeviceCache;

  /**
   * Overwrites all 28 columns of the row whose dirName equals the entity's dirName; used by
   * updateDeviceCache(DeviceCache).
   */
  private final EntityDeletionOrUpdateAdapter<DeviceCache> __updateAdapterOfDeviceCache;

  /**
   * Compiled once and reused by deleteCache(String). Each use must acquire it, bind, execute and
   * release it, in that order.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteCache;

  /**
   * Backs updateDeviceCache(long, long), which changes only the duration column of rows with a
   * given sessionId, not a whole entity.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateDeviceCache;

  /**
   * Backs updateProgress: sets progress on every row with the given sessionId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateProgress;

  /**
   * Backs updateReadStatus: sets the integer isReaded column on every row with the given
   * sessionId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateReadStatus;

  /**
   * Backs updateSection: sets sectionId on every row with the given sessionId.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateSection;

  /**
   * Only stores the database and builds adapter objects. Each createQuery below just returns SQL
   * text, so no statement touches the database until a method uses it.
   */
  public MivenixCacheDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceCache = new EntityInsertionAdapter<DeviceCache>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 28 placeholders are positional: bind must set index n from the
        // nth column listed here. Adding, removing or reordering a column therefore means changing
        // this text and every bind index together. OR REPLACE means that inserting a DeviceCache
        // whose key already exists deletes the old row and writes the new one, instead of raising
        // a constraint error.
        return "INSERT OR REPLACE INTO `DeviceCache` (`dirName`,`sessionId`,`sectionId`,`userId`,`recordId`,`objectId`,`status`,`totalFileLength`,`duration`,`progress`,`serialNumber`,`offset`,`checked`,`createTime`,`updateTime`,`isSimultaneous`,`startTime`,`endTime`,`isRecording`,`isTranslate`,`isOfflineImport`,`isImporting`,`isReaded`,`isOtg`,`deviceModel`,`name`,`fileName`,`waveform`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceCache value) {
        // Each nullable text field is checked first and bound as SQL NULL when missing. The same
        // pattern repeats for objectId, serialNumber, deviceModel, name and fileName.
        if (value.getDirName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDirName());
        }
        // Numeric fields go in as 64-bit integers with no null branch, so a row written through
        // this adapter has a number, not NULL, in each of these columns.
        stmt.bindLong(2, value.getSessionId());
        stmt.bindLong(3, value.getSectionId());
        stmt.bindLong(4, value.getUserId());
        stmt.bindLong(5, value.getRecordId());
        if (value.getObjectId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getObjectId());
        }
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getTotalFileLength());
        stmt.bindLong(9, value.getDuration());
        stmt.bindLong(10, value.getProgress());
        if (value.getSerialNumber() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSerialNumber());
        }
        stmt.bindLong(12, value.getOffset());
        // SQLite has no boolean type, so each flag is stored as 1 for true and 0 for false. The
        // same conversion covers isSimultaneous, isRecording, isTranslate, isOfflineImport,
        // isImporting and isOtg, and the reads turn any non-zero value back into true.
        final int _tmp;
        _tmp = value.isChecked() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        stmt.bindLong(14, value.getCreateTime());
        stmt.bindLong(15, value.getUpdateTime());
        final int _tmp_1;
        _tmp_1 = value.isSimultaneous() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        stmt.bindLong(17, value.getStartTime());
        stmt.bindLong(18, value.getEndTime());
        final int _tmp_2;
        _tmp_2 = value.isRecording() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTranslate() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isOfflineImport() ? 1 : 0;
        stmt.bindLong(21, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isImporting() ? 1 : 0;
        stmt.bindLong(22, _tmp_5);
        // isReaded is not converted like the flags around it. Its getter already yields a number
        // and that number is stored as is, so values other than 0 and 1 survive a round trip.
        // updateReadStatus writes the same column directly.
        stmt.bindLong(23, value.getIsReaded());
        final int _tmp_6;
        _tmp_6 = value.isOtg() ? 1 : 0;
        stmt.bindLong(24, _tmp_6);
        if (value.getDeviceModel() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDeviceModel());
        }
        if (value.getName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getName());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getFileName());
        }
        // waveform is the only field that passes through the converter. If fromArrayList returns
        // null the column is set to NULL; otherwise it holds the returned text.
        final String _tmp_7 = __converters.fromArrayList(value.getWaveform());
        if (_tmp_7 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_7);
        }
      }
    };
    // Used only by deleteCache(DeviceCache).
    this.__deletionAdapterOfDeviceCache = new EntityDeletionOrUpdateAdapter<DeviceCache>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by dirName alone. A DeviceCache with a null dirName binds NULL, and
        // because NULL = NULL is not true in SQL, such a delete matches no row and reports 0.
        return "DELETE FROM `DeviceCache` WHERE `dirName` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceCache value) {
        if (value.getDirName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDirName());
        }
      }
    };
    this.__updateAdapterOfDeviceCache = new EntityDeletionOrUpdateAdapter<DeviceCache>(__db) {
      @Override
      public String createQuery() {
        // Sets all 28 columns and repeats dirName as the 29th placeholder in the WHERE clause.
        // Because index 1 and index 29 are bound from the same getter, dirName is written back
        // unchanged, so this statement can change every other field but cannot move a row to a new
        // dirName. OR ABORT makes a constraint violation fail the statement with an exception
        // instead of skipping or replacing the row.
        return "UPDATE OR ABORT `DeviceCache` SET `dirName` = ?,`sessionId` = ?,`sectionId` = ?,`userId` = ?,`recordId` = ?,`objectId` = ?,`status` = ?,`totalFileLength` = ?,`duration` = ?,`progress` = ?,`serialNumber` = ?,`offset` = ?,`checked` = ?,`createTime` = ?,`updateTime` = ?,`isSimultaneous` = ?,`startTime` = ?,`endTime` = ?,`isRecording` = ?,`isTranslate` = ?,`isOfflineImport` = ?,`isImporting` = ?,`isReaded` = ?,`isOtg` = ?,`deviceModel` = ?,`name` = ?,`fileName` = ?,`waveform` = ? WHERE `dirName` = ?";
      }

      // Indexes 1 to 28 follow the same order and conversions as the insert adapter's bind. Keep
      // the two in step when the column list changes.
      @Override
      public void bind(SupportSQLiteStatement stmt, DeviceCache value) {
        if (value.getDirName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getDirName());
        }
        stmt.bindLong(2, value.getSessionId());
        stmt.bindLong(3, value.getSectionId());
        stmt.bindLong(4, value.getUserId());
        stmt.bindLong(5, value.getRecordId());
        if (value.getObjectId() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getObjectId());
        }
        stmt.bindLong(7, value.getStatus());
        stmt.bindLong(8, value.getTotalFileLength());
        stmt.bindLong(9, value.getDuration());
        stmt.bindLong(10, value.getProgress());
        if (value.getSerialNumber() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getSerialNumber());
        }
        stmt.bindLong(12, value.getOffset());
        final int _tmp;
        _tmp = value.isChecked() ? 1 : 0;
        stmt.bindLong(13, _tmp);
        stmt.bindLong(14, value.getCreateTime());
        stmt.bindLong(15, value.getUpdateTime());
        final int _tmp_1;
        _tmp_1 = value.isSimultaneous() ? 1 : 0;
        stmt.bindLong(16, _tmp_1);
        stmt.bindLong(17, value.getStartTime());
        stmt.bindLong(18, value.getEndTime());
        final int _tmp_2;
        _tmp_2 = value.isRecording() ? 1 : 0;
        stmt.bindLong(19, _tmp_2);
        final int _tmp_3;
        _tmp_3 = value.isTranslate() ? 1 : 0;
        stmt.bindLong(20, _tmp_3);
        final int _tmp_4;
        _tmp_4 = value.isOfflineImport() ? 1 : 0;
        stmt.bindLong(21, _tmp_4);
        final int _tmp_5;
        _tmp_5 = value.isImporting() ? 1 : 0;
        stmt.bindLong(22, _tmp_5);
        stmt.bindLong(23, value.getIsReaded());
        final int _tmp_6;
        _tmp_6 = value.isOtg() ? 1 : 0;
        stmt.bindLong(24, _tmp_6);
        if (value.getDeviceModel() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getDeviceModel());
        }
        if (value.getName() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.getName());
        }
        if (value.getFileName() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getFileName());
        }
        final String _tmp_7 = __converters.fromArrayList(value.getWaveform());
        if (_tmp_7 == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, _tmp_7);
        }
        // Index 29 feeds the WHERE clause. A null dirName here matches no row, so the update
        // reports 0 changed rows.
        if (value.getDirName() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getDirName());
        }
      }
    };
    this.__preparedStmtOfDeleteCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The lower-case devicecache names the same table as `DeviceCache` in the adapters,
        // because SQLite table names are not case-sensitive. Unlike deleteCache(DeviceCache), this
        // needs only the key string, not a loaded entity.
        final String _query = "DELETE  FROM devicecache where dirName=?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateDeviceCache = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new duration and placeholder 2 the sessionId. If several rows share
        // a sessionId, all of them change and the returned count covers them all.
        final String _query = "UPDATE devicecache SET duration = ? WHERE sessionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateProgress = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 is the new progress value and placeholder 2 the sessionId, the reverse of
        // updateProgress's Java parameter order.
        final String _query = "UPDATE devicecache SET progress = ? WHERE sessionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateReadStatus = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the isReaded value and placeholder 2 the sessionId, matching
        // updateReadStatus's parameter order.
        final String _query = "UPDATE devicecache SET isReaded = ? WHERE sessionId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateSection = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Placeholder 1 takes the new sectionId and placeholder 2 the sessionId, matching
        // updateSection's parameters. Afterwards, rows with that sessionId are found under the new
        // sectionId by getDeviceCachesByUserIdAndSectionIdAndPeriod.
        final String _query = "UPDATE devicecache SET sectionId = ? WHERE sessionId = ?";
        return _query;
      }
    };
  }

  /**
   * Nothing is written when this method returns; the insert runs each time the returned Maybe is
   * subscribed, on whatever scheduler the subscriber picks. The entity is captured by reference,
   * so changes made to it before subscription are what gets stored. Subscribing twice inserts
   * twice, and under OR REPLACE a clash on the key replaces the earlier row.
   */
  @Override
  public Maybe<Long> insertDeviceCache(final DeviceCache deviceCache) {
    final Maybe<Long> _result = Maybe.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // The transaction makes the insert commit as one unit. endTransaction in finally commits
        // only if setTransactionSuccessful was reached, so an exception from the insert rolls it
        // back and reaches the subscriber as an error.
        __db.beginTransaction();
        try {
          // insertAndReturnId yields the SQLite row ID of the written row, which the Maybe emits
          // as its single value.
          long _result = __insertionAdapterOfDeviceCache.insertAndReturnId(deviceCache);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
    return _result;
  }

  /**
   * Inserts the whole list inside one transaction, so if any entity fails, none of the list is
   * kept. The emitted list holds one row ID per entity, in input order. An empty input list writes
   * nothing and emits an empty list, which is still a value rather than an empty Maybe.
   */
  @Override
  public Maybe<List<Long>> insertAll(final List<DeviceCache> deviceCaches) {
    final Maybe<List<Long>> _result = Maybe.fromCallable(new Callable<List<Long>>() {
      @Override
      public List<Long> call() throws Exception {
        __db.beginTransaction();
        try {
          // The same compiled INSERT OR REPLACE is bound and run for each entity in turn; its
          // clash-replacing rule applies to each element, including duplicates inside the list
          // itself.
          List<Long> _result = __insertionAdapterOfDeviceCache.insertAndReturnIdsList(deviceCaches);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
    return _result;
  }

  /**
   * Emits the number of rows whose dirName matched and were removed. A DeviceCache that is no
   * longer stored completes with 0 rather than an error.
   */
  @Override
  public Maybe<Integer> deleteCache(final DeviceCache deviceCache) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // _total starts at 0 and takes the adapter's count of affected rows, which becomes the
        // emitted value. If handle throws, the transaction is rolled back.
        int _total = 0;
        __db.beginTransaction();
        try {
          _total +=__deletionAdapterOfDeviceCache.handle(deviceCache);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
    return _result;
  }

  /**
   * Rewrites every column of the row whose dirName matches and emits how many rows changed. A
   * DeviceCache whose dirName is not in the table changes nothing and emits 0; this method never
   * creates a row, which is insertDeviceCache's job.
   */
  @Override
  public Maybe<Integer> updateDeviceCache(final DeviceCache deviceCache) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        int _total = 0;
        __db.beginTransaction();
        try {
          // handle binds the entity through the update adapter and returns the number of rows
          // changed. A constraint clash under OR ABORT throws here, which skips
          // setTransactionSuccessful so nothing is kept.
          _total +=__updateAdapterOfDeviceCache.handle(deviceCache);
          __db.setTransactionSuccessful();
          return _total;
        } finally {
          __db.endTransaction();
        }
      }
    });
    return _result;
  }

  /**
   * Has the same effect as deleteCache(DeviceCache) but is keyed by a dirName string and runs the
   * shared prepared statement instead of the deletion adapter.
   */
  @Override
  public Maybe<Integer> deleteCache(final String dirName) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The shared statement is acquired and bound inside the callable, at subscription time,
        // using the dirName captured when the method was called. It must be released after use so
        // later calls can reuse the compiled statement.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteCache.acquire();
        int _argIndex = 1;
        // A null dirName is bound as SQL NULL, which the = comparison never matches, so the delete
        // removes nothing and emits 0.
        if (dirName == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindString(_argIndex, dirName);
        }
        __db.beginTransaction();
        try {
          // executeUpdateDelete returns the number of rows the DELETE removed; boxed as an
          // Integer, that count is the Maybe's value even when it is 0.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Release comes after endTransaction and sits in the finally block, so the statement
          // returns for reuse even when the delete throws.
          __preparedStmtOfDeleteCache.release(_stmt);
        }
      }
    });
    return _result;
  }

  /**
   * Despite its name, this sets only duration on rows with the given sessionId and emits the count
   * changed. The Java parameters come as (sessionId, duration), while the SQL needs duration
   * first.
   */
  @Override
  public Maybe<Integer> updateDeviceCache(final long sessionId, final long duration) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateDeviceCache.acquire();
        int _argIndex = 1;
        // Index 1 is the duration and index 2 the sessionId, in the order the placeholders appear
        // in the SQL. Swapping them would write the sessionId into duration and select rows whose
        // sessionId equals the duration.
        _stmt.bindLong(_argIndex, duration);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        // The transaction begins after binding. If executeUpdateDelete throws,
        // setTransactionSuccessful is never reached, so endTransaction rolls back and the
        // statement is still released.
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateDeviceCache.release(_stmt);
        }
      }
    });
    return _result;
  }

  /**
   * Sets progress on every row with the given sessionId and emits how many rows changed, where 0
   * means no row had that sessionId. progress arrives here as a long, while the reads load that
   * column with getInt.
   */
  @Override
  public Maybe<Integer> updateProgress(final long sessionId, final long progress) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateProgress.acquire();
        int _argIndex = 1;
        // Binding follows the SQL placeholder order, progress first and then sessionId, which is
        // the reverse of this method's parameter order.
        _stmt.bindLong(_argIndex, progress);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        __db.beginTransaction();
        try {
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateProgress.release(_stmt);
        }
      }
    });
    return _result;
  }

  /**
   * Writes isReaded as given, without limiting it to 0 or 1, to every row with the given
   * sessionId; the emitted count is the number of rows changed.
   */
  @Override
  public Maybe<Integer> updateReadStatus(final int isReaded, final long sessionId) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateReadStatus.acquire();
        int _argIndex = 1;
        // isReaded goes to placeholder 1 and sessionId to placeholder 2, the same order as the
        // method's parameters.
        _stmt.bindLong(_argIndex, isReaded);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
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

  /**
   * Moves every row with the given sessionId to a new sectionId and emits how many moved. With no
   * match, the count is 0 and nothing changes.
   */
  @Override
  public Maybe<Integer> updateSection(final long sectionId, final long sessionId) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateSection.acquire();
        int _argIndex = 1;
        // sectionId goes first and sessionId second, matching both the parameters and the SQL
        // placeholders. Mixing up two long arguments here compiles without complaint, so check the
        // order on any change.
        _stmt.bindLong(_argIndex, sectionId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, sessionId);
        __db.beginTransaction();
        try {
          // The count covers every row whose sessionId matched. It is emitted even when it is 0,
          // so a subscriber receives a number rather than an empty completion.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          __preparedStmtOfUpdateSection.release(_stmt);
        }
      }
    });
    return _result;
  }

  /**
   * Unlike the other reads, the SQL is assembled at call time because the number of placeholders
   * depends on the array length. Although several names may match, the result is a single
   * DeviceCache: the first row the cursor returns. The query has no ORDER BY, so which matching
   * row that is depends on SQLite. No match completes the Maybe without a value.
   */
  @Override
  public Maybe<DeviceCache> loadAllByDirName(final String[] diaName) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Example: for diaName = {"a", null, "c"}, the builder yields SELECT * FROM devicecache  WHERE
    // dirName IN (?,?,?), with the placeholders appended next.
    _stringBuilder.append(" FROM devicecache  WHERE dirName IN (");
    // A null array fails here with NullPointerException when the method is called, before any
    // Maybe exists, rather than as an error delivered to a subscriber.
    final int _inputSize = diaName.length;
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The only placeholders in this query are in the IN list, so the argument count equals the
    // array length; for the example above that is 3.
    final int _argCount = 0 + _inputSize;
    // RoomSQLiteQuery.acquire takes a pooled query object sized for this many arguments. finalize
    // below hands it back, not the end of each run.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound in array order starting at index 1. A null entry binds SQL NULL, which
    // IN never matches, so in the example only rows named a or c can be returned. A duplicate name
    // only repeats a placeholder and does not duplicate rows.
    for (String _item : diaName) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    // Binding is already done, so every subscription to this Maybe reruns the same query with the
    // same names. The callable returns null when no row matches, and Maybe.fromCallable turns that
    // into completion without a value.
    return Maybe.fromCallable(new Callable<DeviceCache>() {
      @Override
      public DeviceCache call() throws Exception {
        // DBUtil.query runs the bound query on the subscriber's thread. false asks for the cursor
        // as returned rather than a copy, and null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name once per run, before any row is read.
          // getColumnIndexOrThrow throws if a column is missing, so a table lacking any of the 28
          // columns fails the whole read instead of leaving fields unset.
          final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dirName");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFileLength");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
          final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsOfflineImport = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineImport");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfWaveform = CursorUtil.getColumnIndexOrThrow(_cursor, "waveform");
          final DeviceCache _result;
          // moveToFirst is false for an empty result, which takes the null branch. Otherwise only
          // this first row is read and any further matching rows are ignored.
          if(_cursor.moveToFirst()) {
            _result = new DeviceCache();
            final String _tmpDirName;
            // Text columns come back as null when the stored value is NULL, so dirName, objectId,
            // serialNumber, deviceModel, name and fileName may be null on the result.
            _tmpDirName = _cursor.getString(_cursorIndexOfDirName);
            _result.setDirName(_tmpDirName);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _result.setSessionId(_tmpSessionId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _result.setSectionId(_tmpSectionId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final long _tmpRecordId;
            _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
            _result.setRecordId(_tmpRecordId);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _result.setObjectId(_tmpObjectId);
            final int _tmpStatus;
            // status and progress are read with getInt, while the other numeric columns use
            // getLong.
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
            final long _tmpTotalFileLength;
            _tmpTotalFileLength = _cursor.getLong(_cursorIndexOfTotalFileLength);
            _result.setTotalFileLength(_tmpTotalFileLength);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _result.setDuration(_tmpDuration);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            _result.setSerialNumber(_tmpSerialNumber);
            final long _tmpOffset;
            _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
            _result.setOffset(_tmpOffset);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            // Flag columns hold 0 or 1 when written by this class. The != 0 test makes any
            // non-zero value, such as 2 set by other SQL, read as true.
            _tmpChecked = _tmp != 0;
            _result.setChecked(_tmpChecked);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpIsSimultaneous;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_1 != 0;
            _result.setSimultaneous(_tmpIsSimultaneous);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _result.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _result.setEndTime(_tmpEndTime);
            final boolean _tmpIsRecording;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_2 != 0;
            _result.setRecording(_tmpIsRecording);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _result.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsOfflineImport;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfflineImport);
            _tmpIsOfflineImport = _tmp_4 != 0;
            _result.setOfflineImport(_tmpIsOfflineImport);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _result.setImporting(_tmpIsImporting);
            // isReaded is copied as a plain int, so a value such as 2 written through
            // updateReadStatus comes back as 2 rather than being folded into a boolean.
            final int _tmpIsReaded;
            _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
            _result.setIsReaded(_tmpIsReaded);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _result.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _result.setDeviceModel(_tmpDeviceModel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmp_7;
            // The raw waveform text, which may be null, is handed to fromString, and whatever it
            // returns is set on the result unchanged.
            _tmp_7 = _cursor.getString(_cursorIndexOfWaveform);
            final List<Integer> _tmpWaveform;
            _tmpWaveform = __converters.fromString(_tmp_7);
            _result.setWaveform(_tmpWaveform);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor is closed after each run, even if mapping throws, while the query object
          // stays bound for the next subscription.
          _cursor.close();
        }
      }

      // The pooled query is given back only when the garbage collector finalizes this callable,
      // after the returned Maybe and everything holding it become unreachable. Until then the
      // query object stays reserved for this Maybe.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Looks up one row by exact dirName and emits it, or completes without a value when there is
   * none. The argument is bound when the method is called, so the Maybe can be subscribed
   * repeatedly, and each subscription reads the table as it is at that moment for that same name.
   */
  @Override
  public Maybe<DeviceCache> loadDeviceCacheByDirName(final String dirName) {
    final String _sql = "SELECT * FROM devicecache  WHERE dirName=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null dirName binds SQL NULL; = NULL never matches, so the Maybe completes empty.
    if (dirName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dirName);
    }
    return Maybe.fromCallable(new Callable<DeviceCache>() {
      @Override
      public DeviceCache call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dirName");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFileLength");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
          final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsOfflineImport = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineImport");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfWaveform = CursorUtil.getColumnIndexOrThrow(_cursor, "waveform");
          final DeviceCache _result;
          // Only the first row is read; if more than one row shares the dirName, the extra matches
          // are dropped.
          if(_cursor.moveToFirst()) {
            _result = new DeviceCache();
            // The field copying here repeats loadAllByDirName's column by column. Each read in
            // this class has its own copy of this block, so a column added to the table must be
            // added to every one of them.
            final String _tmpDirName;
            _tmpDirName = _cursor.getString(_cursorIndexOfDirName);
            _result.setDirName(_tmpDirName);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _result.setSessionId(_tmpSessionId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _result.setSectionId(_tmpSectionId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _result.setUserId(_tmpUserId);
            final long _tmpRecordId;
            _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
            _result.setRecordId(_tmpRecordId);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _result.setObjectId(_tmpObjectId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _result.setStatus(_tmpStatus);
            final long _tmpTotalFileLength;
            _tmpTotalFileLength = _cursor.getLong(_cursorIndexOfTotalFileLength);
            _result.setTotalFileLength(_tmpTotalFileLength);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _result.setDuration(_tmpDuration);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _result.setProgress(_tmpProgress);
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            _result.setSerialNumber(_tmpSerialNumber);
            final long _tmpOffset;
            _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
            _result.setOffset(_tmpOffset);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            _tmpChecked = _tmp != 0;
            _result.setChecked(_tmpChecked);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _result.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _result.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpIsSimultaneous;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_1 != 0;
            _result.setSimultaneous(_tmpIsSimultaneous);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _result.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _result.setEndTime(_tmpEndTime);
            final boolean _tmpIsRecording;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_2 != 0;
            _result.setRecording(_tmpIsRecording);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _result.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsOfflineImport;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfflineImport);
            _tmpIsOfflineImport = _tmp_4 != 0;
            _result.setOfflineImport(_tmpIsOfflineImport);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _result.setImporting(_tmpIsImporting);
            final int _tmpIsReaded;
            _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
            _result.setIsReaded(_tmpIsReaded);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _result.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _result.setDeviceModel(_tmpDeviceModel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _result.setFileName(_tmpFileName);
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfWaveform);
            final List<Integer> _tmpWaveform;
            _tmpWaveform = __converters.fromString(_tmp_7);
            _result.setWaveform(_tmpWaveform);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Same late release as in loadAllByDirName: the query returns to the pool only when this
      // callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Emits the full table as a list on subscription, and again each time a write to devicecache is
   * seen, for as long as the subscriber stays subscribed. An empty table yields an empty list, not
   * an absent value.
   */
  @Override
  public Flowable<List<DeviceCache>> getAll() {
    final String _sql = "SELECT * FROM devicecache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the query does not run inside a transaction. The string array names the tables
    // whose changes trigger a new query, so writes to devicecache through this database, including
    // every write method in this class, cause a fresh emission.
    return RxRoom.createFlowable(__db, false, new String[]{"devicecache"}, new Callable<List<DeviceCache>>() {
      @Override
      public List<DeviceCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dirName");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFileLength");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
          final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsOfflineImport = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineImport");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfWaveform = CursorUtil.getColumnIndexOrThrow(_cursor, "waveform");
          // The list is presized to the row count. Rows are added in cursor order, which, with no
          // ORDER BY, is whatever order SQLite returns.
          final List<DeviceCache> _result = new ArrayList<DeviceCache>(_cursor.getCount());
          // The cursor starts before the first row, so this loop visits each row once and leaves
          // the list empty when the table is empty.
          while(_cursor.moveToNext()) {
            final DeviceCache _item;
            _item = new DeviceCache();
            final String _tmpDirName;
            _tmpDirName = _cursor.getString(_cursorIndexOfDirName);
            _item.setDirName(_tmpDirName);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpRecordId;
            _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
            _item.setRecordId(_tmpRecordId);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _item.setObjectId(_tmpObjectId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final long _tmpTotalFileLength;
            _tmpTotalFileLength = _cursor.getLong(_cursorIndexOfTotalFileLength);
            _item.setTotalFileLength(_tmpTotalFileLength);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            final long _tmpOffset;
            _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
            _item.setOffset(_tmpOffset);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            _tmpChecked = _tmp != 0;
            _item.setChecked(_tmpChecked);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpIsSimultaneous;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_1 != 0;
            _item.setSimultaneous(_tmpIsSimultaneous);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final boolean _tmpIsRecording;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_2 != 0;
            _item.setRecording(_tmpIsRecording);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _item.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsOfflineImport;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfflineImport);
            _tmpIsOfflineImport = _tmp_4 != 0;
            _item.setOfflineImport(_tmpIsOfflineImport);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _item.setImporting(_tmpIsImporting);
            final int _tmpIsReaded;
            _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
            _item.setIsReaded(_tmpIsReaded);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _item.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfWaveform);
            final List<Integer> _tmpWaveform;
            _tmpWaveform = __converters.fromString(_tmp_7);
            _item.setWaveform(_tmpWaveform);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object outlives any single emission because the Flowable reruns it on every
      // table change; it is released only when this callable is finalized.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * The one read here that is not deferred: it queries on the calling thread and returns the list
   * directly. It reads the same columns in the same way as getAll but gives one snapshot with no
   * later updates.
   */
  @Override
  public List<DeviceCache> getAllCaches() {
    final String _sql = "SELECT * FROM devicecache";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws if the calling thread is inside a transaction begun through Room's suspending API,
    // where blocking calls like this one are not permitted.
    __db.assertNotSuspendingTransaction();
    // The query runs here, synchronously, and the caller's thread waits until the cursor is ready.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dirName");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
      final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
      final int _cursorIndexOfTotalFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFileLength");
      final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
      final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
      final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
      final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
      final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
      final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
      final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
      final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
      final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
      final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
      final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
      final int _cursorIndexOfIsOfflineImport = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineImport");
      final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
      final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
      final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
      final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
      final int _cursorIndexOfWaveform = CursorUtil.getColumnIndexOrThrow(_cursor, "waveform");
      final List<DeviceCache> _result = new ArrayList<DeviceCache>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DeviceCache _item;
        _item = new DeviceCache();
        final String _tmpDirName;
        _tmpDirName = _cursor.getString(_cursorIndexOfDirName);
        _item.setDirName(_tmpDirName);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        final long _tmpSectionId;
        _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
        _item.setSectionId(_tmpSectionId);
        final long _tmpUserId;
        _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
        _item.setUserId(_tmpUserId);
        final long _tmpRecordId;
        _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
        _item.setRecordId(_tmpRecordId);
        final String _tmpObjectId;
        _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
        _item.setObjectId(_tmpObjectId);
        final int _tmpStatus;
        _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
        _item.setStatus(_tmpStatus);
        final long _tmpTotalFileLength;
        _tmpTotalFileLength = _cursor.getLong(_cursorIndexOfTotalFileLength);
        _item.setTotalFileLength(_tmpTotalFileLength);
        final long _tmpDuration;
        _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
        _item.setDuration(_tmpDuration);
        final int _tmpProgress;
        _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
        _item.setProgress(_tmpProgress);
        final String _tmpSerialNumber;
        _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
        _item.setSerialNumber(_tmpSerialNumber);
        final long _tmpOffset;
        _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
        _item.setOffset(_tmpOffset);
        final boolean _tmpChecked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfChecked);
        _tmpChecked = _tmp != 0;
        _item.setChecked(_tmpChecked);
        final long _tmpCreateTime;
        _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
        _item.setCreateTime(_tmpCreateTime);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        _item.setUpdateTime(_tmpUpdateTime);
        final boolean _tmpIsSimultaneous;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
        _tmpIsSimultaneous = _tmp_1 != 0;
        _item.setSimultaneous(_tmpIsSimultaneous);
        final long _tmpStartTime;
        _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
        _item.setStartTime(_tmpStartTime);
        final long _tmpEndTime;
        _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
        _item.setEndTime(_tmpEndTime);
        final boolean _tmpIsRecording;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecording);
        _tmpIsRecording = _tmp_2 != 0;
        _item.setRecording(_tmpIsRecording);
        final boolean _tmpIsTranslate;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
        _tmpIsTranslate = _tmp_3 != 0;
        _item.setTranslate(_tmpIsTranslate);
        final boolean _tmpIsOfflineImport;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfflineImport);
        _tmpIsOfflineImport = _tmp_4 != 0;
        _item.setOfflineImport(_tmpIsOfflineImport);
        final boolean _tmpIsImporting;
        final int _tmp_5;
        _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
        _tmpIsImporting = _tmp_5 != 0;
        _item.setImporting(_tmpIsImporting);
        final int _tmpIsReaded;
        _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
        _item.setIsReaded(_tmpIsReaded);
        final boolean _tmpIsOtg;
        final int _tmp_6;
        _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
        _tmpIsOtg = _tmp_6 != 0;
        _item.setOtg(_tmpIsOtg);
        final String _tmpDeviceModel;
        _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
        _item.setDeviceModel(_tmpDeviceModel);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpFileName;
        _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
        _item.setFileName(_tmpFileName);
        final String _tmp_7;
        _tmp_7 = _cursor.getString(_cursorIndexOfWaveform);
        final List<Integer> _tmpWaveform;
        _tmpWaveform = __converters.fromString(_tmp_7);
        _item.setWaveform(_tmpWaveform);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Unlike the deferred reads, the pooled query is released straight after use, together with
      // the cursor, because nothing can run it again.
      _statement.release();
    }
  }

  /**
   * Emits every row whose userId matches, in no set order. A userId with no rows emits an empty
   * list, because an empty list is a value and does not complete the Maybe empty.
   */
  @Override
  public Maybe<List<DeviceCache>> getDeviceCachesByUserId(final long userId) {
    final String _sql = "SELECT * FROM devicecache  WHERE userId=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The userId is bound at call time and held by the query object, so repeated subscriptions
    // reuse it.
    _statement.bindLong(_argIndex, userId);
    return Maybe.fromCallable(new Callable<List<DeviceCache>>() {
      @Override
      public List<DeviceCache> call() throws Exception {
        // As in the other deferred reads, the query runs only when subscribed; the method body
        // itself only prepares and binds.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dirName");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFileLength");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
          final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsOfflineImport = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineImport");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfWaveform = CursorUtil.getColumnIndexOrThrow(_cursor, "waveform");
          // The mapping below is the same as getAll's; between these list reads only the SQL and
          // its bound arguments differ.
          final List<DeviceCache> _result = new ArrayList<DeviceCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeviceCache _item;
            _item = new DeviceCache();
            final String _tmpDirName;
            _tmpDirName = _cursor.getString(_cursorIndexOfDirName);
            _item.setDirName(_tmpDirName);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpRecordId;
            _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
            _item.setRecordId(_tmpRecordId);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _item.setObjectId(_tmpObjectId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final long _tmpTotalFileLength;
            _tmpTotalFileLength = _cursor.getLong(_cursorIndexOfTotalFileLength);
            _item.setTotalFileLength(_tmpTotalFileLength);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            final long _tmpOffset;
            _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
            _item.setOffset(_tmpOffset);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            _tmpChecked = _tmp != 0;
            _item.setChecked(_tmpChecked);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpIsSimultaneous;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_1 != 0;
            _item.setSimultaneous(_tmpIsSimultaneous);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final boolean _tmpIsRecording;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_2 != 0;
            _item.setRecording(_tmpIsRecording);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _item.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsOfflineImport;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfflineImport);
            _tmpIsOfflineImport = _tmp_4 != 0;
            _item.setOfflineImport(_tmpIsOfflineImport);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _item.setImporting(_tmpIsImporting);
            final int _tmpIsReaded;
            _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
            _item.setIsReaded(_tmpIsReaded);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _item.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfWaveform);
            final List<Integer> _tmpWaveform;
            _tmpWaveform = __converters.fromString(_tmp_7);
            _item.setWaveform(_tmpWaveform);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query once this callable is finalized, as in the other deferred reads.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Narrows getDeviceCachesByUserId to rows whose createTime falls within the given range, with
   * both bounds included.
   */
  @Override
  public Maybe<List<DeviceCache>> getDeviceCachesByUserIdAndPeriod(final long userId,
      final long startTime, final long endTime) {
    // BETWEEN includes both ends: with startTime 1000 and endTime 2000, rows with createTime 1000,
    // 1500 or 2000 match and 2001 does not. If startTime is greater than endTime nothing matches
    // and the list is empty. Only createTime is compared; the table's own startTime and endTime
    // columns play no part.
    final String _sql = "SELECT * FROM devicecache  WHERE userId=? AND createTime BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Arguments bind in placeholder order: userId, then the lower bound, then the upper bound of
    // the range; the count 3 given to acquire must match.
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 3;
    _statement.bindLong(_argIndex, endTime);
    return Maybe.fromCallable(new Callable<List<DeviceCache>>() {
      @Override
      public List<DeviceCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dirName");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFileLength");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
          final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsOfflineImport = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineImport");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfWaveform = CursorUtil.getColumnIndexOrThrow(_cursor, "waveform");
          // The list is not sorted by createTime or any other column; it keeps the cursor's order.
          final List<DeviceCache> _result = new ArrayList<DeviceCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeviceCache _item;
            _item = new DeviceCache();
            final String _tmpDirName;
            _tmpDirName = _cursor.getString(_cursorIndexOfDirName);
            _item.setDirName(_tmpDirName);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpRecordId;
            _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
            _item.setRecordId(_tmpRecordId);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _item.setObjectId(_tmpObjectId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final long _tmpTotalFileLength;
            _tmpTotalFileLength = _cursor.getLong(_cursorIndexOfTotalFileLength);
            _item.setTotalFileLength(_tmpTotalFileLength);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            final long _tmpOffset;
            _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
            _item.setOffset(_tmpOffset);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            _tmpChecked = _tmp != 0;
            _item.setChecked(_tmpChecked);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpIsSimultaneous;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_1 != 0;
            _item.setSimultaneous(_tmpIsSimultaneous);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final boolean _tmpIsRecording;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_2 != 0;
            _item.setRecording(_tmpIsRecording);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _item.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsOfflineImport;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfflineImport);
            _tmpIsOfflineImport = _tmp_4 != 0;
            _item.setOfflineImport(_tmpIsOfflineImport);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _item.setImporting(_tmpIsImporting);
            final int _tmpIsReaded;
            _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
            _item.setIsReaded(_tmpIsReaded);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _item.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfWaveform);
            final List<Integer> _tmpWaveform;
            _tmpWaveform = __converters.fromString(_tmp_7);
            _item.setWaveform(_tmpWaveform);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the pooled query once this callable is finalized; until then every subscription
      // reruns it with the same three arguments.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Adds a sectionId match to getDeviceCachesByUserIdAndPeriod, so a row must agree on both userId
   * and sectionId and have its createTime inside the inclusive range.
   */
  @Override
  public Maybe<List<DeviceCache>> getDeviceCachesByUserIdAndSectionIdAndPeriod(final long userId,
      final long sectionId, final long startTime, final long endTime) {
    // Example: userId 7, sectionId 3 and range 1000 to 2000 select a row with userId 7, sectionId
    // 3 and createTime 2000, but not one with sectionId 4 or createTime 999. Rows moved by
    // updateSection are found under their new sectionId.
    final String _sql = "SELECT * FROM devicecache  WHERE userId=? AND sectionId=? AND createTime BETWEEN ? AND ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    // Four arguments in placeholder order: userId, sectionId, start, end. The count 4 passed to
    // acquire must equal the number of placeholders.
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, sectionId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, startTime);
    _argIndex = 4;
    _statement.bindLong(_argIndex, endTime);
    return Maybe.fromCallable(new Callable<List<DeviceCache>>() {
      @Override
      public List<DeviceCache> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfDirName = CursorUtil.getColumnIndexOrThrow(_cursor, "dirName");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
          final int _cursorIndexOfSectionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sectionId");
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "recordId");
          final int _cursorIndexOfObjectId = CursorUtil.getColumnIndexOrThrow(_cursor, "objectId");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
          final int _cursorIndexOfTotalFileLength = CursorUtil.getColumnIndexOrThrow(_cursor, "totalFileLength");
          final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
          final int _cursorIndexOfProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "progress");
          final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
          final int _cursorIndexOfOffset = CursorUtil.getColumnIndexOrThrow(_cursor, "offset");
          final int _cursorIndexOfChecked = CursorUtil.getColumnIndexOrThrow(_cursor, "checked");
          final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createTime");
          final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "updateTime");
          final int _cursorIndexOfIsSimultaneous = CursorUtil.getColumnIndexOrThrow(_cursor, "isSimultaneous");
          final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "startTime");
          final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "endTime");
          final int _cursorIndexOfIsRecording = CursorUtil.getColumnIndexOrThrow(_cursor, "isRecording");
          final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "isTranslate");
          final int _cursorIndexOfIsOfflineImport = CursorUtil.getColumnIndexOrThrow(_cursor, "isOfflineImport");
          final int _cursorIndexOfIsImporting = CursorUtil.getColumnIndexOrThrow(_cursor, "isImporting");
          final int _cursorIndexOfIsReaded = CursorUtil.getColumnIndexOrThrow(_cursor, "isReaded");
          final int _cursorIndexOfIsOtg = CursorUtil.getColumnIndexOrThrow(_cursor, "isOtg");
          final int _cursorIndexOfDeviceModel = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceModel");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
          final int _cursorIndexOfWaveform = CursorUtil.getColumnIndexOrThrow(_cursor, "waveform");
          // Presized to the row count like the other list reads; a combination with no rows gives
          // an empty list as the emitted value.
          final List<DeviceCache> _result = new ArrayList<DeviceCache>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DeviceCache _item;
            _item = new DeviceCache();
            final String _tmpDirName;
            _tmpDirName = _cursor.getString(_cursorIndexOfDirName);
            _item.setDirName(_tmpDirName);
            final long _tmpSessionId;
            _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
            _item.setSessionId(_tmpSessionId);
            final long _tmpSectionId;
            _tmpSectionId = _cursor.getLong(_cursorIndexOfSectionId);
            _item.setSectionId(_tmpSectionId);
            final long _tmpUserId;
            _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
            _item.setUserId(_tmpUserId);
            final long _tmpRecordId;
            _tmpRecordId = _cursor.getLong(_cursorIndexOfRecordId);
            _item.setRecordId(_tmpRecordId);
            final String _tmpObjectId;
            _tmpObjectId = _cursor.getString(_cursorIndexOfObjectId);
            _item.setObjectId(_tmpObjectId);
            final int _tmpStatus;
            _tmpStatus = _cursor.getInt(_cursorIndexOfStatus);
            _item.setStatus(_tmpStatus);
            final long _tmpTotalFileLength;
            _tmpTotalFileLength = _cursor.getLong(_cursorIndexOfTotalFileLength);
            _item.setTotalFileLength(_tmpTotalFileLength);
            final long _tmpDuration;
            _tmpDuration = _cursor.getLong(_cursorIndexOfDuration);
            _item.setDuration(_tmpDuration);
            final int _tmpProgress;
            _tmpProgress = _cursor.getInt(_cursorIndexOfProgress);
            _item.setProgress(_tmpProgress);
            final String _tmpSerialNumber;
            _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
            _item.setSerialNumber(_tmpSerialNumber);
            final long _tmpOffset;
            _tmpOffset = _cursor.getLong(_cursorIndexOfOffset);
            _item.setOffset(_tmpOffset);
            final boolean _tmpChecked;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfChecked);
            _tmpChecked = _tmp != 0;
            _item.setChecked(_tmpChecked);
            final long _tmpCreateTime;
            _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
            _item.setCreateTime(_tmpCreateTime);
            final long _tmpUpdateTime;
            _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
            _item.setUpdateTime(_tmpUpdateTime);
            final boolean _tmpIsSimultaneous;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsSimultaneous);
            _tmpIsSimultaneous = _tmp_1 != 0;
            _item.setSimultaneous(_tmpIsSimultaneous);
            final long _tmpStartTime;
            _tmpStartTime = _cursor.getLong(_cursorIndexOfStartTime);
            _item.setStartTime(_tmpStartTime);
            final long _tmpEndTime;
            _tmpEndTime = _cursor.getLong(_cursorIndexOfEndTime);
            _item.setEndTime(_tmpEndTime);
            final boolean _tmpIsRecording;
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfIsRecording);
            _tmpIsRecording = _tmp_2 != 0;
            _item.setRecording(_tmpIsRecording);
            final boolean _tmpIsTranslate;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfIsTranslate);
            _tmpIsTranslate = _tmp_3 != 0;
            _item.setTranslate(_tmpIsTranslate);
            final boolean _tmpIsOfflineImport;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfIsOfflineImport);
            _tmpIsOfflineImport = _tmp_4 != 0;
            _item.setOfflineImport(_tmpIsOfflineImport);
            final boolean _tmpIsImporting;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfIsImporting);
            _tmpIsImporting = _tmp_5 != 0;
            _item.setImporting(_tmpIsImporting);
            final int _tmpIsReaded;
            _tmpIsReaded = _cursor.getInt(_cursorIndexOfIsReaded);
            _item.setIsReaded(_tmpIsReaded);
            final boolean _tmpIsOtg;
            final int _tmp_6;
            _tmp_6 = _cursor.getInt(_cursorIndexOfIsOtg);
            _tmpIsOtg = _tmp_6 != 0;
            _item.setOtg(_tmpIsOtg);
            final String _tmpDeviceModel;
            _tmpDeviceModel = _cursor.getString(_cursorIndexOfDeviceModel);
            _item.setDeviceModel(_tmpDeviceModel);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpFileName;
            _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
            _item.setFileName(_tmpFileName);
            final String _tmp_7;
            _tmp_7 = _cursor.getString(_cursorIndexOfWaveform);
            final List<Integer> _tmpWaveform;
            _tmpWaveform = __converters.fromString(_tmp_7);
            _item.setWaveform(_tmpWaveform);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // As in the other deferred reads, the four bound arguments stay with this query object until
      // the callable is finalized and the query returns to the pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
