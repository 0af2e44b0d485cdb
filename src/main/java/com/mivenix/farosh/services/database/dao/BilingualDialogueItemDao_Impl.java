/*
 * Implements BilingualDialogueItemDao on a RoomDatabase. The constructor builds an insertion
 * adapter that binds an item's nine fields into an INSERT OR REPLACE, plus one shared DELETE
 * statement. insertDialogueItem defers its insert into a Maybe that runs inside a transaction on
 * subscription, while deleteByDialogueId runs its delete in a transaction at once. The two queries
 * bind their arguments into a pooled RoomSQLiteQuery, copy each cursor row into a new
 * BilingualDialogueItem, and release the cursor and query in finally.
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

import com.mivenix.farosh.models.BilingualDialogueItem;

import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class BilingualDialogueItemDao_Impl implements BilingualDialogueItemDao {
  /**
   * Source of transactions, statements and cursors for every method.
   */
  private final RoomDatabase __db;

  /**
   * Supplies the insert SQL and binds one item per insert.
   */
  private final EntityInsertionAdapter<BilingualDialogueItem> __insertionAdapterOfBilingualDialogueItem;

  /**
   * Compiled once and shared; each call acquires it, binds dialogueId and releases it.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByDialogueId;

  /**
   * Room builds the SQL text from these createQuery overrides when a statement is first needed.
   */
  public BilingualDialogueItemDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBilingualDialogueItem = new EntityInsertionAdapter<BilingualDialogueItem>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) binds an id of 0 as NULL so the database assigns the key, while a nonzero
        // id replaces any row holding it. The order of the column list fixes bind indexes 1–9
        // below.
        return "INSERT OR REPLACE INTO `tbl_bilingual_dialogue_item` (`_id`,`type`,`original_text`,`translation_text`,`uuid`,`dialogue_id`,`isFirstItem`,`last_position`,`is_translate`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BilingualDialogueItem value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getType());
        // Null text fields are bound with bindNull rather than bindString.
        if (value.getOriginalText() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getOriginalText());
        }
        if (value.getTranslationText() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getTranslationText());
        }
        if (value.getUuid() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getUuid());
        }
        stmt.bindLong(6, value.getDialogueId());
        // Booleans are stored as 1 or 0, and the readers map any nonzero value back to true.
        final int _tmp;
        _tmp = value.isFirstItem() ? 1 : 0;
        stmt.bindLong(7, _tmp);
        stmt.bindLong(8, value.getLastPosition());
        final int _tmp_1;
        _tmp_1 = value.isTranslate() ? 1 : 0;
        stmt.bindLong(9, _tmp_1);
      }
    };
    this.__preparedStmtOfDeleteByDialogueId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM tbl_bilingual_dialogue_item where dialogue_id =?";
        return _query;
      }
    };
  }

  @Override
  public Maybe<Long> insertDialogueItem(final BilingualDialogueItem bilingualDialogueItem) {
    // Nothing runs until subscription, and every subscription inserts again. An exception thrown
    // inside reaches the subscriber's onError.
    return Maybe.fromCallable(new Callable<Long>() {
      @Override
      public Long call() throws Exception {
        // Without setTransactionSuccessful, endTransaction rolls the insert back, so a failure in
        // insertAndReturnId leaves no row. The value returned is the row id of the inserted row.
        __db.beginTransaction();
        try {
          long _result = __insertionAdapterOfBilingualDialogueItem.insertAndReturnId(bilingualDialogueItem);
          __db.setTransactionSuccessful();
          return _result;
        } finally {
          __db.endTransaction();
        }
      }
    });
  }

  @Override
  public void deleteByDialogueId(long dialogueId) {
    // Room check that this blocking call is not made inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    // The shared statement is released only after endTransaction, in finally, so it goes back for
    // reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByDialogueId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, dialogueId);
    __db.beginTransaction();
    try {
      // Removes every item of the dialogue; matching no rows is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByDialogueId.release(_stmt);
    }
  }

  @Override
  public List<BilingualDialogueItem> getLimitData(long dialogueId, int limit) {
    // Returns the items of one dialogue, newest _id first. In SQLite a negative limit means no
    // limit, and 0 returns nothing.
    final String _sql = "SELECT * FROM tbl_bilingual_dialogue_item where dialogue_id =? ORDER BY _id DESC LIMIT ?";
    // Takes a pooled query holding two arguments; it is released in finally.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, dialogueId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied, and null means there is no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws if a column is missing, for example when the table no longer matches the entity.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOriginalText = CursorUtil.getColumnIndexOrThrow(_cursor, "original_text");
      final int _cursorIndexOfTranslationText = CursorUtil.getColumnIndexOrThrow(_cursor, "translation_text");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDialogueId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogue_id");
      final int _cursorIndexOfIsFirstItem = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstItem");
      final int _cursorIndexOfLastPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "last_position");
      final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_translate");
      // Presized to the row count; no rows gives an empty list, never null.
      final List<BilingualDialogueItem> _result = new ArrayList<BilingualDialogueItem>(_cursor.getCount());
      // The cursor starts before the first row, so each row is visited exactly once.
      while(_cursor.moveToNext()) {
        final BilingualDialogueItem _item;
        _item = new BilingualDialogueItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpOriginalText;
        // A text column holding NULL comes back as null.
        _tmpOriginalText = _cursor.getString(_cursorIndexOfOriginalText);
        _item.setOriginalText(_tmpOriginalText);
        final String _tmpTranslationText;
        _tmpTranslationText = _cursor.getString(_cursorIndexOfTranslationText);
        _item.setTranslationText(_tmpTranslationText);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final long _tmpDialogueId;
        _tmpDialogueId = _cursor.getLong(_cursorIndexOfDialogueId);
        _item.setDialogueId(_tmpDialogueId);
        final boolean _tmpIsFirstItem;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstItem);
        _tmpIsFirstItem = _tmp != 0;
        _item.setFirstItem(_tmpIsFirstItem);
        final int _tmpLastPosition;
        _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        _item.setLastPosition(_tmpLastPosition);
        final boolean _tmpIsTranslate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsTranslate);
        _tmpIsTranslate = _tmp_1 != 0;
        _item.setTranslate(_tmpIsTranslate);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closing and releasing here also runs when mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<BilingualDialogueItem> getDataLessThanId(long dialogueId, long id, int limit) {
    // Keyset paging example: if dialogue 7 holds ids 1–120, getLimitData(7, 20) returns 120 down
    // to 101, and getDataLessThanId(7, 101, 20) then returns 100 down to 81.
    final String _sql = "SELECT * FROM tbl_bilingual_dialogue_item WHERE (_id < ? AND dialogue_id =?) ORDER BY _id DESC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    // Placeholders bind in SQL order, with id before dialogueId, which differs from the parameter
    // order.
    _statement.bindLong(_argIndex, id);
    _argIndex = 2;
    _statement.bindLong(_argIndex, dialogueId);
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfOriginalText = CursorUtil.getColumnIndexOrThrow(_cursor, "original_text");
      final int _cursorIndexOfTranslationText = CursorUtil.getColumnIndexOrThrow(_cursor, "translation_text");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfDialogueId = CursorUtil.getColumnIndexOrThrow(_cursor, "dialogue_id");
      final int _cursorIndexOfIsFirstItem = CursorUtil.getColumnIndexOrThrow(_cursor, "isFirstItem");
      final int _cursorIndexOfLastPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "last_position");
      final int _cursorIndexOfIsTranslate = CursorUtil.getColumnIndexOrThrow(_cursor, "is_translate");
      // Row mapping matches getLimitData field for field.
      final List<BilingualDialogueItem> _result = new ArrayList<BilingualDialogueItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final BilingualDialogueItem _item;
        _item = new BilingualDialogueItem();
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        _item.setId(_tmpId);
        final int _tmpType;
        _tmpType = _cursor.getInt(_cursorIndexOfType);
        _item.setType(_tmpType);
        final String _tmpOriginalText;
        _tmpOriginalText = _cursor.getString(_cursorIndexOfOriginalText);
        _item.setOriginalText(_tmpOriginalText);
        final String _tmpTranslationText;
        _tmpTranslationText = _cursor.getString(_cursorIndexOfTranslationText);
        _item.setTranslationText(_tmpTranslationText);
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final long _tmpDialogueId;
        _tmpDialogueId = _cursor.getLong(_cursorIndexOfDialogueId);
        _item.setDialogueId(_tmpDialogueId);
        final boolean _tmpIsFirstItem;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsFirstItem);
        _tmpIsFirstItem = _tmp != 0;
        _item.setFirstItem(_tmpIsFirstItem);
        final int _tmpLastPosition;
        _tmpLastPosition = _cursor.getInt(_cursorIndexOfLastPosition);
        _item.setLastPosition(_tmpLastPosition);
        final boolean _tmpIsTranslate;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsTranslate);
        _tmpIsTranslate = _tmp_1 != 0;
        _item.setTranslate(_tmpIsTranslate);
        _result.add(_item);
      }
      // An empty list means no older items remain for this dialogue.
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
