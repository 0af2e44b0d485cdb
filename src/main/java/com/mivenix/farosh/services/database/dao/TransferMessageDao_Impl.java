/*
 * Implements TransferMessageDao over one RoomDatabase. Inserts and deletes are wrapped in RxJava
 * Maybes that run in a transaction when subscribed, while loadAllNoFlow reads synchronously on the
 * caller's thread. The insert adapter and the delete statement are built once in the constructor
 * and reused, and each row is rebuilt field by field from the cursor by column name.
 */
package com.mivenix.farosh.services.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.mivenix.farosh.models.TransferMessage;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TransferMessageDao_Impl implements TransferMessageDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TransferMessage> __insertionAdapterOfTransferMessage;

  private final SharedSQLiteStatement __preparedStmtOfDeleteTransferMessage;

  public TransferMessageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTransferMessage = new EntityInsertionAdapter<TransferMessage>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next row id. A message
        // with id 0 therefore gets a new row, while one with id 7 replaces row 7 through OR
        // REPLACE.
        return "INSERT OR REPLACE INTO `TransferMessage` (`id`,`begin`,`end`,`from`,`to`,`source`,`result`,`sessionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TransferMessage value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getBegin());
        stmt.bindLong(3, value.getEnd());
        // The four text fields become SQL NULL when they are null. begin, end and sessionId go
        // through bindLong with no null check.
        if (value.getFrom() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrom());
        }
        if (value.getTo() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getTo());
        }
        if (value.getSource() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSource());
        }
        if (value.getResult() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getResult());
        }
        stmt.bindLong(8, value.getSessionId());
      }
    };
    // One compiled DELETE is shared across calls, so every acquire must be paired with a release,
    // and the finally block below guarantees that.
    this.__preparedStmtOfDeleteTransferMessage = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM TransferMessage WHERE sessionId = ?";
        return _query;
      }
    };
  }

  @Override
  public Maybe<Long> insertTransferMessage(final TransferMessage transferMessage) {
    return Maybe.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        __db.beginTransaction();
        try {
          // Emits the row id SQLite used, which is the newly assigned one when the id was 0.
          long _result = __insertionAdapterOfTransferMessage.insertAndReturnId(transferMessage);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public Maybe<Integer> deleteTransferMessage(final long sessionId) {
    final Maybe<Integer> _result = Maybe.fromCallable(new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        // The statement is taken and bound inside call, so each subscription binds its own
        // sessionId.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteTransferMessage.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, sessionId);
        __db.beginTransaction();
        try {
          // Counts the rows removed. It is 0 when the session had no messages, and the Maybe still
          // emits that 0.
          final Integer _result = _stmt.executeUpdateDelete();
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
          // Released after the transaction ends, even when executeUpdateDelete threw, so the
          // shared statement can serve the next delete.
          __preparedStmtOfDeleteTransferMessage.release(_stmt);
        }
      }
    });
    return _result;
  }

  @Override
  public List<TransferMessage> loadAllNoFlow(final long sessionId) {
    final String _sql = "SELECT * FROM TransferMessage WHERE sessionId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, sessionId);
    // This is Room's guard against running a blocking read from inside a suspending transaction.
    // The query itself also refuses the main thread unless the database allows main-thread
    // queries.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBegin = CursorUtil.getColumnIndexOrThrow(_cursor, "begin");
      final int _cursorIndexOfEnd = CursorUtil.getColumnIndexOrThrow(_cursor, "end");
      final int _cursorIndexOfFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "from");
      final int _cursorIndexOfTo = CursorUtil.getColumnIndexOrThrow(_cursor, "to");
      final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
      final int _cursorIndexOfResult = CursorUtil.getColumnIndexOrThrow(_cursor, "result");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "sessionId");
      // An unknown sessionId yields an empty list, never null.
      final List<TransferMessage> _result = new ArrayList<TransferMessage>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TransferMessage _item;
        _item = new TransferMessage();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final long _tmpBegin;
        _tmpBegin = _cursor.getLong(_cursorIndexOfBegin);
        _item.setBegin(_tmpBegin);
        final long _tmpEnd;
        _tmpEnd = _cursor.getLong(_cursorIndexOfEnd);
        _item.setEnd(_tmpEnd);
        final String _tmpFrom;
        _tmpFrom = _cursor.getString(_cursorIndexOfFrom);
        _item.setFrom(_tmpFrom);
        final String _tmpTo;
        _tmpTo = _cursor.getString(_cursorIndexOfTo);
        _item.setTo(_tmpTo);
        final String _tmpSource;
        _tmpSource = _cursor.getString(_cursorIndexOfSource);
        _item.setSource(_tmpSource);
        final String _tmpResult;
        _tmpResult = _cursor.getString(_cursorIndexOfResult);
        _item.setResult(_tmpResult);
        final long _tmpSessionId;
        _tmpSessionId = _cursor.getLong(_cursorIndexOfSessionId);
        _item.setSessionId(_tmpSessionId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The pooled query is released right after this single read, because nothing re-runs it.
      _statement.release();
    }
  }
}
