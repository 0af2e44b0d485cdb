/*
 * Concrete database behind FaroshDatabase, built on Room's runtime API. Its open helper callback
 * creates six tables, records the schema identity, checks the existing schema column by column and
 * forwards lifecycle events to registered callbacks. It also tracks changes to the same six
 * tables, empties them all on request, and hands out one lazily created DAO per type. The CREATE
 * statements, the expected TableInfo maps, the table lists and the entity classes must all agree;
 * a column changed in one place only makes validation fail.
 */
package com.mivenix.farosh.services.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.mivenix.farosh.services.database.dao.RecordDao;
import com.mivenix.farosh.services.database.dao.RecordDao_Impl;
import com.mivenix.farosh.services.database.dao.RecordSectionDao;
import com.mivenix.farosh.services.database.dao.RecordSectionDao_Impl;
import com.mivenix.farosh.services.database.dao.MivenixCacheDao;
import com.mivenix.farosh.services.database.dao.MivenixCacheDao_Impl;
import com.mivenix.farosh.services.database.dao.TransferMessageDao;
import com.mivenix.farosh.services.database.dao.TransferMessageDao_Impl;
import com.mivenix.farosh.services.database.dao.BilingualDialogueItemDao;
import com.mivenix.farosh.services.database.dao.BilingualDialogueItemDao_Impl;
import com.mivenix.farosh.services.database.dao.BilingualDialogueRecordDao;
import com.mivenix.farosh.services.database.dao.BilingualDialogueRecordDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Silences unchecked-cast and deprecation warnings raised by the Room APIs used below.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class FaroshDatabase_Impl extends FaroshDatabase {
  // Each DAO field starts null and its accessor fills it once. volatile lets a thread that reads
  // the field without the lock see a fully built instance.
  private volatile RecordDao _recordDao;

  private volatile RecordSectionDao _recordSectionDao;

  private volatile MivenixCacheDao _mivenixCacheDao;

  private volatile TransferMessageDao _transferMessageDao;

  private volatile BilingualDialogueItemDao _bilingualDialogueItemDao;

  private volatile BilingualDialogueRecordDao _bilingualDialogueRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 4 is the schema version stored in the file. An older file makes Room run the
    // migrations from the configuration. Without a matching path, Room falls back to dropAllTables
    // and createAllTables only if destructive migration was allowed, and otherwise throws. The two
    // strings closing this constructor are the expected identity hash and a second hash Room also
    // accepts when it checks room_master_table on open.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(4) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Column types and nullability must match the entity and the Record TableInfo in
        // onValidateSchema. Names such as order are backtick-quoted because they are SQL keywords.
        // recordType is the only INTEGER column left nullable.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Record` (`id` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `description` TEXT, `location` TEXT, `name` TEXT, `order` TEXT, `duration` INTEGER NOT NULL, `recordType` INTEGER, `mivenixOffline` INTEGER NOT NULL, `mivenixSerialNumber` TEXT, `progress` INTEGER NOT NULL, `isSimultaneous` INTEGER NOT NULL, `isTranslate` INTEGER NOT NULL, `isRecording` INTEGER NOT NULL, `deviceType` INTEGER NOT NULL, `objectId` TEXT, `sessionId` INTEGER NOT NULL, `updateProgress` INTEGER NOT NULL, `isImporting` INTEGER NOT NULL, `isOtg` INTEGER NOT NULL, `deviceModel` TEXT, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordSection` (`sectionId` INTEGER NOT NULL, `sectionName` TEXT, `createTime` TEXT, `count` INTEGER NOT NULL, PRIMARY KEY(`sectionId`))");
        // DeviceCache is keyed by the text column dirName instead of an integer id, so every row
        // needs a non-null dirName. offset is a keyword and is quoted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceCache` (`dirName` TEXT NOT NULL, `sessionId` INTEGER NOT NULL, `sectionId` INTEGER NOT NULL, `userId` INTEGER NOT NULL, `recordId` INTEGER NOT NULL, `objectId` TEXT, `status` INTEGER NOT NULL, `totalFileLength` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `progress` INTEGER NOT NULL, `serialNumber` TEXT, `offset` INTEGER NOT NULL, `checked` INTEGER NOT NULL, `createTime` INTEGER NOT NULL, `updateTime` INTEGER NOT NULL, `isSimultaneous` INTEGER NOT NULL, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `isRecording` INTEGER NOT NULL, `isTranslate` INTEGER NOT NULL, `isOfflineImport` INTEGER NOT NULL, `isImporting` INTEGER NOT NULL, `isReaded` INTEGER NOT NULL, `isOtg` INTEGER NOT NULL, `deviceModel` TEXT, `name` TEXT, `fileName` TEXT, `waveform` TEXT, PRIMARY KEY(`dirName`))");
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row. begin, end, from and to
        // are keywords, hence the quoting.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TransferMessage` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `begin` INTEGER NOT NULL, `end` INTEGER NOT NULL, `from` TEXT, `to` TEXT, `source` TEXT, `result` TEXT, `sessionId` INTEGER NOT NULL)");
        // dialogue_id is a plain INTEGER with no FOREIGN KEY clause. SQLite therefore neither
        // checks that a matching dialogue record exists nor removes items when that record is
        // deleted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_bilingual_dialogue_item` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` INTEGER NOT NULL, `original_text` TEXT, `translation_text` TEXT, `uuid` TEXT, `dialogue_id` INTEGER NOT NULL, `isFirstItem` INTEGER NOT NULL, `last_position` INTEGER NOT NULL, `is_translate` INTEGER NOT NULL)");
        // The only table with column defaults, DEFAULT 0 for sectionId and isReaded, mirroring the
        // defaultValue annotations on BilingualDialogueRecord. Validation below expects the same
        // "0".
        _db.execSQL("CREATE TABLE IF NOT EXISTS `tbl_bilingual_dialogue_record` (`_id` INTEGER NOT NULL, `user_id` TEXT, `create_time` INTEGER NOT NULL, `update_time` INTEGER NOT NULL, `name` TEXT, `description` TEXT, `sectionId` INTEGER NOT NULL DEFAULT 0, `isReaded` INTEGER NOT NULL DEFAULT 0, PRIMARY KEY(`_id`))");
        // room_master_table holds the schema identity hash that Room compares each time the
        // database opens.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE keeps exactly one row. The hash written here must equal the first hash
        // string given to RoomOpenHelper, or opening the database fails the identity check.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'd548a0016b57b1407e6b5a1204a23d5b')");
      }

      // Used for a destructive migration, after which Room recreates the tables with
      // createAllTables. Every row in all six tables is lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Record`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordSection`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceCache`");
        _db.execSQL("DROP TABLE IF EXISTS `TransferMessage`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_bilingual_dialogue_item`");
        _db.execSQL("DROP TABLE IF EXISTS `tbl_bilingual_dialogue_record`");
        // Callbacks registered on the database builder hear of the wipe here, after all tables are
        // dropped; a null list means none were registered.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs when the file is first created, after createAllTables, and passes the new database to
      // each registered callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Keeps this connection in the RoomDatabase base class, which reads it to tell whether the
        // database is open.
        mDatabase = _db;
        // Sets up the tracking table and triggers for the six tables listed in
        // createInvalidationTracker. Without this step, observed queries would not learn of
        // changes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Drops the sync triggers Room keeps for FTS tables before migrations run. None of the six
        // tables is an FTS table, so there is nothing to drop unless one is added.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Nothing to do after migrations; Room itself updates the stored identity hash.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Compares each table as it exists in the file with its expected definition, one table at a
      // time, and returns at the first mismatch with a message showing both. Room turns a false
      // result into an IllegalStateException, so a database whose schema has drifted from the
      // entities is never opened.
      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // The map size is only an initial capacity, set to Record's 23 columns.
        final HashMap<String, TableInfo.Column> _columnsRecord = new HashMap<String, TableInfo.Column>(23);
        // Column arguments are name, type affinity, NOT NULL, position in the primary key (1 for
        // the single key column, 0 otherwise) and default value. No Record column has a default,
        // so null is passed.
        _columnsRecord.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("order", new TableInfo.Column("order", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // false here must match the missing NOT NULL in the CREATE statement. Switching the entity
        // field to a primitive would require NOT NULL in both places.
        _columnsRecord.put("recordType", new TableInfo.Column("recordType", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("mivenixOffline", new TableInfo.Column("mivenixOffline", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("mivenixSerialNumber", new TableInfo.Column("mivenixSerialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("isSimultaneous", new TableInfo.Column("isSimultaneous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("isTranslate", new TableInfo.Column("isTranslate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("isRecording", new TableInfo.Column("isRecording", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("deviceType", new TableInfo.Column("deviceType", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("updateProgress", new TableInfo.Column("updateProgress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("isImporting", new TableInfo.Column("isImporting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("isOtg", new TableInfo.Column("isOtg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecord.put("deviceModel", new TableInfo.Column("deviceModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // No foreign keys or indices exist, so both sets are empty. An index added to an entity
        // has to appear here and in createAllTables as well.
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecord = new TableInfo("Record", _columnsRecord, _foreignKeysRecord, _indicesRecord);
        final TableInfo _existingRecord = TableInfo.read(_db, "Record");
        if (! _infoRecord.equals(_existingRecord)) {
          // The message names the table and entity class and prints the expected and found
          // definitions side by side, which shows the differing column.
          return new RoomOpenHelper.ValidationResult(false, "Record(com.mivenix.farosh.models.Record).\n"
                  + " Expected:\n" + _infoRecord + "\n"
                  + " Found:\n" + _existingRecord);
        }
        // RecordSection keeps createTime as TEXT, matching the String field on the entity; storing
        // it as a number would mean changing both the entity and this map.
        final HashMap<String, TableInfo.Column> _columnsRecordsection = new HashMap<String, TableInfo.Column>(4);
        _columnsRecordsection.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordsection.put("sectionName", new TableInfo.Column("sectionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordsection.put("createTime", new TableInfo.Column("createTime", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsRecordsection.put("count", new TableInfo.Column("count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordsection = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordsection = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordsection = new TableInfo("RecordSection", _columnsRecordsection, _foreignKeysRecordsection, _indicesRecordsection);
        final TableInfo _existingRecordsection = TableInfo.read(_db, "RecordSection");
        if (! _infoRecordsection.equals(_existingRecordsection)) {
          return new RoomOpenHelper.ValidationResult(false, "RecordSection(com.mivenix.farosh.models.RecordSection).\n"
                  + " Expected:\n" + _infoRecordsection + "\n"
                  + " Found:\n" + _existingRecordsection);
        }
        // DeviceCache has 28 columns. dirName alone forms the primary key, and only objectId,
        // serialNumber, deviceModel, name, fileName and waveform may be NULL.
        final HashMap<String, TableInfo.Column> _columnsDevicecache = new HashMap<String, TableInfo.Column>(28);
        _columnsDevicecache.put("dirName", new TableInfo.Column("dirName", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("userId", new TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("recordId", new TableInfo.Column("recordId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("objectId", new TableInfo.Column("objectId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("status", new TableInfo.Column("status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("totalFileLength", new TableInfo.Column("totalFileLength", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("progress", new TableInfo.Column("progress", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("offset", new TableInfo.Column("offset", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("checked", new TableInfo.Column("checked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("createTime", new TableInfo.Column("createTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("updateTime", new TableInfo.Column("updateTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("isSimultaneous", new TableInfo.Column("isSimultaneous", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("startTime", new TableInfo.Column("startTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("endTime", new TableInfo.Column("endTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("isRecording", new TableInfo.Column("isRecording", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("isTranslate", new TableInfo.Column("isTranslate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("isOfflineImport", new TableInfo.Column("isOfflineImport", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("isImporting", new TableInfo.Column("isImporting", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("isReaded", new TableInfo.Column("isReaded", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("isOtg", new TableInfo.Column("isOtg", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("deviceModel", new TableInfo.Column("deviceModel", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("fileName", new TableInfo.Column("fileName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsDevicecache.put("waveform", new TableInfo.Column("waveform", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDevicecache = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDevicecache = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDevicecache = new TableInfo("DeviceCache", _columnsDevicecache, _foreignKeysDevicecache, _indicesDevicecache);
        final TableInfo _existingDevicecache = TableInfo.read(_db, "DeviceCache");
        if (! _infoDevicecache.equals(_existingDevicecache)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceCache(com.mivenix.farosh.models.DeviceCache).\n"
                  + " Expected:\n" + _infoDevicecache + "\n"
                  + " Found:\n" + _existingDevicecache);
        }
        // TableInfo does not record the AUTOINCREMENT keyword, so this check cannot notice it
        // being added or removed; only the type, nullability and key position of id are compared.
        final HashMap<String, TableInfo.Column> _columnsTransfermessage = new HashMap<String, TableInfo.Column>(8);
        _columnsTransfermessage.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransfermessage.put("begin", new TableInfo.Column("begin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransfermessage.put("end", new TableInfo.Column("end", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransfermessage.put("from", new TableInfo.Column("from", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransfermessage.put("to", new TableInfo.Column("to", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransfermessage.put("source", new TableInfo.Column("source", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransfermessage.put("result", new TableInfo.Column("result", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTransfermessage.put("sessionId", new TableInfo.Column("sessionId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTransfermessage = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTransfermessage = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTransfermessage = new TableInfo("TransferMessage", _columnsTransfermessage, _foreignKeysTransfermessage, _indicesTransfermessage);
        final TableInfo _existingTransfermessage = TableInfo.read(_db, "TransferMessage");
        if (! _infoTransfermessage.equals(_existingTransfermessage)) {
          return new RoomOpenHelper.ValidationResult(false, "TransferMessage(com.mivenix.farosh.models.TransferMessage).\n"
                  + " Expected:\n" + _infoTransfermessage + "\n"
                  + " Found:\n" + _existingTransfermessage);
        }
        // The item table mixes snake_case names with isFirstItem. The keys here must be the stored
        // column names exactly as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsTblBilingualDialogueItem = new HashMap<String, TableInfo.Column>(9);
        _columnsTblBilingualDialogueItem.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("original_text", new TableInfo.Column("original_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("translation_text", new TableInfo.Column("translation_text", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("uuid", new TableInfo.Column("uuid", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("dialogue_id", new TableInfo.Column("dialogue_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("isFirstItem", new TableInfo.Column("isFirstItem", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("last_position", new TableInfo.Column("last_position", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueItem.put("is_translate", new TableInfo.Column("is_translate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblBilingualDialogueItem = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblBilingualDialogueItem = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblBilingualDialogueItem = new TableInfo("tbl_bilingual_dialogue_item", _columnsTblBilingualDialogueItem, _foreignKeysTblBilingualDialogueItem, _indicesTblBilingualDialogueItem);
        final TableInfo _existingTblBilingualDialogueItem = TableInfo.read(_db, "tbl_bilingual_dialogue_item");
        if (! _infoTblBilingualDialogueItem.equals(_existingTblBilingualDialogueItem)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_bilingual_dialogue_item(com.mivenix.farosh.models.BilingualDialogueItem).\n"
                  + " Expected:\n" + _infoTblBilingualDialogueItem + "\n"
                  + " Found:\n" + _existingTblBilingualDialogueItem);
        }
        // Here _id is an INTEGER primary key without AUTOINCREMENT, matching the plain @PrimaryKey
        // on BilingualDialogueRecord, so the caller supplies every id.
        final HashMap<String, TableInfo.Column> _columnsTblBilingualDialogueRecord = new HashMap<String, TableInfo.Column>(8);
        _columnsTblBilingualDialogueRecord.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueRecord.put("user_id", new TableInfo.Column("user_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueRecord.put("create_time", new TableInfo.Column("create_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueRecord.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueRecord.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueRecord.put("description", new TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        // The "0" default has to match DEFAULT 0 in the CREATE statement and defaultValue on the
        // entity. Room compares defaults too, so a mismatch here fails validation even when the
        // types agree.
        _columnsTblBilingualDialogueRecord.put("sectionId", new TableInfo.Column("sectionId", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsTblBilingualDialogueRecord.put("isReaded", new TableInfo.Column("isReaded", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysTblBilingualDialogueRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesTblBilingualDialogueRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTblBilingualDialogueRecord = new TableInfo("tbl_bilingual_dialogue_record", _columnsTblBilingualDialogueRecord, _foreignKeysTblBilingualDialogueRecord, _indicesTblBilingualDialogueRecord);
        final TableInfo _existingTblBilingualDialogueRecord = TableInfo.read(_db, "tbl_bilingual_dialogue_record");
        if (! _infoTblBilingualDialogueRecord.equals(_existingTblBilingualDialogueRecord)) {
          return new RoomOpenHelper.ValidationResult(false, "tbl_bilingual_dialogue_record(com.mivenix.farosh.models.BilingualDialogueRecord).\n"
                  + " Expected:\n" + _infoTblBilingualDialogueRecord + "\n"
                  + " Found:\n" + _existingTblBilingualDialogueRecord);
        }
        // Reached only when all six tables match their expected definitions.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "d548a0016b57b1407e6b5a1204a23d5b", "6492b40810e3d92f5e9af7a519ea68b1");
    // The configuration carries the context, the file name from the builder and the callback
    // above. A null name, as from an in-memory builder, gives a database that is not stored on
    // disk.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so another SQLite implementation can be
    // plugged in. The file opens later, on first access, which is when the callback runs.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps stay empty because there are no FTS shadow tables and no database views.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only these six tables are observed. A new entity's table must be listed here, or queries
    // observing it will not refresh when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Record","RecordSection","DeviceCache","TransferMessage","tbl_bilingual_dialogue_item","tbl_bilingual_dialogue_record");
  }

  @Override
  public void clearAllTables() {
    // Throws on the main thread unless main-thread queries were allowed on the builder, since the
    // deletes and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // All six deletes share one transaction. If any of them throws, setTransactionSuccessful is
      // skipped and endTransaction rolls every delete back.
      super.beginTransaction();
      // Tables are emptied, not dropped, so the schema and the identity row in room_master_table
      // remain.
      _db.execSQL("DELETE FROM `Record`");
      _db.execSQL("DELETE FROM `RecordSection`");
      _db.execSQL("DELETE FROM `DeviceCache`");
      _db.execSQL("DELETE FROM `TransferMessage`");
      _db.execSQL("DELETE FROM `tbl_bilingual_dialogue_item`");
      _db.execSQL("DELETE FROM `tbl_bilingual_dialogue_record`");
      super.setTransactionSuccessful();
    } finally {
      // Inside finally, so the transaction is always closed; the checkpoint and VACUUM that follow
      // run even when a delete failed.
      super.endTransaction();
      // A FULL checkpoint copies the write-ahead log into the main file. The returned cursor is
      // closed at once because only the side effect matters.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped while a caller's outer
      // transaction is still open. Otherwise it rebuilds the file and gives back the space the
      // deleted rows used.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public RecordDao recordDao() {
    // Double-checked locking: the fast path reads the volatile field without locking. Only early
    // callers take the lock, and the second null check inside stops two threads from both creating
    // an instance.
    if (_recordDao != null) {
      return _recordDao;
    } else {
      // Locks on the database object itself, which every DAO accessor here shares, so first calls
      // to different accessors wait on each other briefly.
      synchronized(this) {
        if(_recordDao == null) {
          _recordDao = new RecordDao_Impl(this);
        }
        return _recordDao;
      }
    }
  }

  @Override
  public RecordSectionDao recordSectionDao() {
    if (_recordSectionDao != null) {
      return _recordSectionDao;
    } else {
      synchronized(this) {
        if(_recordSectionDao == null) {
          _recordSectionDao = new RecordSectionDao_Impl(this);
        }
        return _recordSectionDao;
      }
    }
  }

  @Override
  public MivenixCacheDao mivenixCacheDao() {
    if (_mivenixCacheDao != null) {
      return _mivenixCacheDao;
    } else {
      synchronized(this) {
        if(_mivenixCacheDao == null) {
          _mivenixCacheDao = new MivenixCacheDao_Impl(this);
        }
        return _mivenixCacheDao;
      }
    }
  }

  // Same lazy single-instance pattern as recordDao(). The capitalized name has to stay as it is
  // because it overrides the abstract method of FaroshDatabase.
  @Override
  public TransferMessageDao TransferMessageDao() {
    if (_transferMessageDao != null) {
      return _transferMessageDao;
    } else {
      synchronized(this) {
        if(_transferMessageDao == null) {
          _transferMessageDao = new TransferMessageDao_Impl(this);
        }
        return _transferMessageDao;
      }
    }
  }

  // Returns the item DAO under the name bilingualDialogueDao; it is a separate object from the one
  // bilingualDialogueRecordDao() returns.
  @Override
  public BilingualDialogueItemDao bilingualDialogueDao() {
    if (_bilingualDialogueItemDao != null) {
      return _bilingualDialogueItemDao;
    } else {
      synchronized(this) {
        if(_bilingualDialogueItemDao == null) {
          _bilingualDialogueItemDao = new BilingualDialogueItemDao_Impl(this);
        }
        return _bilingualDialogueItemDao;
      }
    }
  }

  // Last accessor, with the same pattern; each of the six DAO fields is created at most once per
  // database instance.
  @Override
  public BilingualDialogueRecordDao bilingualDialogueRecordDao() {
    if (_bilingualDialogueRecordDao != null) {
      return _bilingualDialogueRecordDao;
    } else {
      synchronized(this) {
        if(_bilingualDialogueRecordDao == null) {
          _bilingualDialogueRecordDao = new BilingualDialogueRecordDao_Impl(this);
        }
        return _bilingualDialogueRecordDao;
      }
    }
  }
}
