/*
 * Gives Room the concrete database: it creates, drops and validates the three tables, registers
 * them for change tracking, and lazily builds one DAO implementation per getter. Room calls the
 * open delegate's hooks while it opens the file. createAllTables runs for a new file, onPreMigrate
 * and onPostMigrate run around migrations, and onValidateSchema compares the live tables with the
 * expected shape. The expected shape in onValidateSchema has to match createAllTables column for
 * column; otherwise a freshly created file would fail its own check.
 */
package com.nf.room;

import androidx.annotation.NonNull;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.SQLite;
import androidx.sqlite.SQLiteConnection;

import com.nf.room.db.ad.DBAdDao;
import com.nf.room.db.ad.DBAdDao_Impl;
import com.nf.room.db.common.DBSettingDao;
import com.nf.room.db.common.DBSettingDao_Impl;
import com.nf.room.db.pay.DBPayDao;
import com.nf.room.db.pay.DBPayDao_Impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@SuppressWarnings({"unchecked", "deprecation", "removal"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile so the unsynchronized fast path in each getter sees a DAO that is fully constructed.
  private volatile DBAdDao _dBAdDao;

  private volatile DBSettingDao _dBSettingDao;

  private volatile DBPayDao _dBPayDao;

  @Override
  @NonNull
  protected RoomOpenDelegate createOpenDelegate() {
    // Declares schema version 2. The first hash string is the one that createAllTables writes into
    // room_master_table; Room compares the stored and declared hashes to detect a schema that
    // changed without a version change.
    final RoomOpenDelegate _openDelegate = new RoomOpenDelegate(2, "9fe839f868ae731b16bd4ec986dac716", "c66fe204bb4784455abb3a853ad1ad5d") {
      @Override
      public void createAllTables(@NonNull final SQLiteConnection connection) {
        // The counter columns are NOT NULL DEFAULT 0, so an insert that omits them still stores 0.
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `nf_ad_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `place_Id` TEXT, `ad_type` INTEGER NOT NULL, `last_revenue` REAL NOT NULL, `total_revenue` REAL NOT NULL, `total_5_revenue` REAL NOT NULL, `total_5_revenue_num` INTEGER NOT NULL DEFAULT 0, `impression_num` INTEGER NOT NULL DEFAULT 0, `video_complete_num` INTEGER NOT NULL DEFAULT 0, `click_num` INTEGER NOT NULL DEFAULT 0)");
        // Composite index for lookups that filter on ad_type and then place_Id.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_nf_ad_data_ad_type_place_Id` ON `nf_ad_data` (`ad_type`, `place_Id`)");
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_nf_ad_data_place_Id` ON `nf_ad_data` (`place_Id`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `nf_setting_data` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `mKey` TEXT, `type` TEXT, `value_bool` INTEGER, `value_int` INTEGER, `value_string` TEXT, `value_double` REAL)");
        // Unique on mKey, so SQLite rejects a second row with the same non-null key, while several
        // NULL keys are still allowed.
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_nf_setting_data_mKey` ON `nf_setting_data` (`mKey`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `nf_pay_data` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `order_id` TEXT, `pay_id` TEXT, `product_id` TEXT)");
        // This index is not unique, so the schema does not stop duplicate order ids; the existence
        // check in AppDatabaseMgr.insertPayEntity keeps one row per order.
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_nf_pay_data_order_id` ON `nf_pay_data` (`order_id`)");
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 with INSERT OR REPLACE keeps exactly one hash row, even when table
        // creation runs again.
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9fe839f868ae731b16bd4ec986dac716')");
      }

      @Override
      public void dropAllTables(@NonNull final SQLiteConnection connection) {
        // Drops only the entity tables; room_master_table is left in place.
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `nf_ad_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `nf_setting_data`");
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `nf_pay_data`");
      }

      @Override
      public void onCreate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      public void onOpen(@NonNull final SQLiteConnection connection) {
        // Runs on every open, so change tracking is ready before any DAO query.
        internalInitInvalidationTracker(connection);
      }

      @Override
      public void onPreMigrate(@NonNull final SQLiteConnection connection) {
        // Removes any FTS sync triggers before migrations change tables; this schema declares no
        // FTS tables.
        DBUtil.dropFtsSyncTriggers(connection);
      }

      @Override
      public void onPostMigrate(@NonNull final SQLiteConnection connection) {
      }

      @Override
      @NonNull
      public RoomOpenDelegate.ValidationResult onValidateSchema(
          @NonNull final SQLiteConnection connection) {
        // Each Column gives the name, SQL type, not-null flag, position in the primary key (1 for
        // uid, 0 otherwise) and default. For example, total_5_revenue_num is not-null with default
        // "0" because its DDL says NOT NULL DEFAULT 0.
        final Map<String, TableInfo.Column> _columnsNfAdData = new HashMap<String, TableInfo.Column>(10);
        _columnsNfAdData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("place_Id", new TableInfo.Column("place_Id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("ad_type", new TableInfo.Column("ad_type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("last_revenue", new TableInfo.Column("last_revenue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("total_revenue", new TableInfo.Column("total_revenue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("total_5_revenue", new TableInfo.Column("total_5_revenue", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("total_5_revenue_num", new TableInfo.Column("total_5_revenue_num", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("impression_num", new TableInfo.Column("impression_num", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("video_complete_num", new TableInfo.Column("video_complete_num", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        _columnsNfAdData.put("click_num", new TableInfo.Column("click_num", "INTEGER", true, 0, "0", TableInfo.CREATED_FROM_ENTITY));
        // No table here declares foreign keys, so every foreign key set stays empty.
        final Set<TableInfo.ForeignKey> _foreignKeysNfAdData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesNfAdData = new HashSet<TableInfo.Index>(2);
        // Index entries must repeat the name, uniqueness flag, columns and ASC order of the CREATE
        // INDEX statements.
        _indicesNfAdData.add(new TableInfo.Index("index_nf_ad_data_ad_type_place_Id", false, Arrays.asList("ad_type", "place_Id"), Arrays.asList("ASC", "ASC")));
        _indicesNfAdData.add(new TableInfo.Index("index_nf_ad_data_place_Id", false, Arrays.asList("place_Id"), Arrays.asList("ASC")));
        final TableInfo _infoNfAdData = new TableInfo("nf_ad_data", _columnsNfAdData, _foreignKeysNfAdData, _indicesNfAdData);
        // Reads the table as it actually exists in the file, so the equals check compares the
        // declared schema with the stored one.
        final TableInfo _existingNfAdData = TableInfo.read(connection, "nf_ad_data");
        // A failed result makes Room refuse the database and report this Expected/Found text.
        if (!_infoNfAdData.equals(_existingNfAdData)) {
          return new RoomOpenDelegate.ValidationResult(false, "nf_ad_data(com.nf.room.db.ad.DBAdEntity).\n"
                  + " Expected:\n" + _infoNfAdData + "\n"
                  + " Found:\n" + _existingNfAdData);
        }
        // Every value column is nullable and has no default, so a row can fill only the slot its
        // type uses.
        final Map<String, TableInfo.Column> _columnsNfSettingData = new HashMap<String, TableInfo.Column>(7);
        _columnsNfSettingData.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfSettingData.put("mKey", new TableInfo.Column("mKey", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfSettingData.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfSettingData.put("value_bool", new TableInfo.Column("value_bool", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfSettingData.put("value_int", new TableInfo.Column("value_int", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfSettingData.put("value_string", new TableInfo.Column("value_string", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfSettingData.put("value_double", new TableInfo.Column("value_double", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysNfSettingData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesNfSettingData = new HashSet<TableInfo.Index>(1);
        // The true flag marks this as the unique index created in createAllTables.
        _indicesNfSettingData.add(new TableInfo.Index("index_nf_setting_data_mKey", true, Arrays.asList("mKey"), Arrays.asList("ASC")));
        final TableInfo _infoNfSettingData = new TableInfo("nf_setting_data", _columnsNfSettingData, _foreignKeysNfSettingData, _indicesNfSettingData);
        final TableInfo _existingNfSettingData = TableInfo.read(connection, "nf_setting_data");
        if (!_infoNfSettingData.equals(_existingNfSettingData)) {
          return new RoomOpenDelegate.ValidationResult(false, "nf_setting_data(com.nf.room.db.common.DBSettingEntity).\n"
                  + " Expected:\n" + _infoNfSettingData + "\n"
                  + " Found:\n" + _existingNfSettingData);
        }
        final Map<String, TableInfo.Column> _columnsNfPayData = new HashMap<String, TableInfo.Column>(4);
        _columnsNfPayData.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfPayData.put("order_id", new TableInfo.Column("order_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfPayData.put("pay_id", new TableInfo.Column("pay_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsNfPayData.put("product_id", new TableInfo.Column("product_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final Set<TableInfo.ForeignKey> _foreignKeysNfPayData = new HashSet<TableInfo.ForeignKey>(0);
        final Set<TableInfo.Index> _indicesNfPayData = new HashSet<TableInfo.Index>(1);
        _indicesNfPayData.add(new TableInfo.Index("index_nf_pay_data_order_id", false, Arrays.asList("order_id"), Arrays.asList("ASC")));
        final TableInfo _infoNfPayData = new TableInfo("nf_pay_data", _columnsNfPayData, _foreignKeysNfPayData, _indicesNfPayData);
        // The pay table is checked only after the first two tables have matched, because each
        // mismatch returns immediately.
        final TableInfo _existingNfPayData = TableInfo.read(connection, "nf_pay_data");
        if (!_infoNfPayData.equals(_existingNfPayData)) {
          return new RoomOpenDelegate.ValidationResult(false, "nf_pay_data(com.nf.room.db.pay.DBPayEntity).\n"
                  + " Expected:\n" + _infoNfPayData + "\n"
                  + " Found:\n" + _existingNfPayData);
        }
        // Reached only when all three tables match their declared shape.
        return new RoomOpenDelegate.ValidationResult(true, null);
      }
    };
    return _openDelegate;
  }

  @Override
  @NonNull
  protected InvalidationTracker createInvalidationTracker() {
    // With no FTS shadow tables or views, both maps stay empty and the tracker watches just the
    // three named tables.
    final Map<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "nf_ad_data", "nf_setting_data", "nf_pay_data");
  }

  @Override
  public void clearAllTables() {
    // False because none of the tables declares foreign keys.
    super.performClear(false, "nf_ad_data", "nf_setting_data", "nf_pay_data");
  }

  @Override
  @NonNull
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Collects, per DAO interface, the type converters that its implementation reports.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DBAdDao.class, DBAdDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DBSettingDao.class, DBSettingDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(DBPayDao.class, DBPayDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  @NonNull
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The database uses no auto-migrations, so this set and the list below stay empty.
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  @NonNull
  public List<Migration> getAutoMigrations(
      @NonNull
      final Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    final List<Migration> _autoMigrations = new ArrayList<Migration>();
    return _autoMigrations;
  }

  // Double-checked lazy creation: the volatile read avoids locking once the DAO exists, and the
  // check under synchronized(this) builds only one DAO. The other two getters follow the same
  // pattern.
  @Override
  public DBAdDao adUserDao() {
    if (_dBAdDao != null) {
      return _dBAdDao;
    } else {
      synchronized(this) {
        if(_dBAdDao == null) {
          _dBAdDao = new DBAdDao_Impl(this);
        }
        return _dBAdDao;
      }
    }
  }

  @Override
  public DBSettingDao userDicDao() {
    if (_dBSettingDao != null) {
      return _dBSettingDao;
    } else {
      synchronized(this) {
        if(_dBSettingDao == null) {
          _dBSettingDao = new DBSettingDao_Impl(this);
        }
        return _dBSettingDao;
      }
    }
  }

  @Override
  public DBPayDao payDao() {
    if (_dBPayDao != null) {
      return _dBPayDao;
    } else {
      synchronized(this) {
        if(_dBPayDao == null) {
          _dBPayDao = new DBPayDao_Impl(this);
        }
        return _dBPayDao;
      }
    }
  }
}
