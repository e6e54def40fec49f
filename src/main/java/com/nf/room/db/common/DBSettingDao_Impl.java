/*
 * Maps rows of the nf_setting_data table to and from DBSettingEntity objects for the DBSettingDao
 * interface. The constructor builds three reusable statement adapters: insert, delete by id, and
 * full-row update. The insert, delete and update methods pass their entity to one of these
 * adapters inside a blocking write transaction. The lookups by fixed id 1, by id and by key each
 * prepare a SELECT *, resolve the columns by name and copy at most the first row into a new
 * entity, or return null. The four single-column updaters change one value column of the rows
 * matched by key, and two private switches turn the DBValueType column into text and back.
 */
package com.nf.room.db.common;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import com.nf.room.util.DBValueType;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DBSettingDao_Impl implements DBSettingDao {
  // Database whose connection every method borrows through DBUtil.performBlocking; the adapters
  // hold no connection of their own.
  private final RoomDatabase __db;

  // Binds all seven columns in table order and is reused by every insert call.
  private final EntityInsertAdapter<DBSettingEntity> __insertAdapterOfDBSettingEntity;

  // Binds only the primary key, so deletion never depends on the other fields.
  private final EntityDeleteOrUpdateAdapter<DBSettingEntity> __deleteAdapterOfDBSettingEntity;

  // Binds the seven columns plus the id again for the WHERE clause.
  private final EntityDeleteOrUpdateAdapter<DBSettingEntity> __updateAdapterOfDBSettingEntity;

  // Only stores the database and builds the adapters; no SQL runs until a DAO method is called.
  public DBSettingDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfDBSettingEntity = new EntityInsertAdapter<DBSettingEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DBSettingEntity entity) {
        // Position 1 feeds nullif(?, 0) in the query, so an id of 0 becomes NULL and SQLite
        // assigns the next rowid, while any other id is inserted as given. For example, id 0 gets
        // a new key, but id 5 is stored as 5.
        statement.bindLong(1, entity.id);
        if (entity.mKey == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.mKey);
        }
        if (entity.type == null) {
          statement.bindNull(3);
        } else {
          // The type is stored as its constant's text, e.g. DBValueType.DOUBLE as "DOUBLE", which
          // the reads convert back.
          statement.bindText(3, __DBValueType_enumToString(entity.type));
        }
        // A null Boolean stays SQL NULL; true and false are stored as the integers 1 and 0.
        final Integer _tmp;
        if (entity.boolValue == null) {
          _tmp = null;
        } else {
          _tmp = entity.boolValue ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        if (entity.intValue == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.intValue);
        }
        if (entity.stringValue == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.stringValue);
        }
        if (entity.doubleValue == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.doubleValue);
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // With OR ABORT, an id that already exists violates the primary key, the statement aborts
        // and the insert fails instead of replacing the row.
        return "INSERT OR ABORT INTO `nf_setting_data` (`id`,`mKey`,`type`,`value_bool`,`value_int`,`value_string`,`value_double`) VALUES (nullif(?, 0),?,?,?,?,?,?)";
      }
    };
    this.__deleteAdapterOfDBSettingEntity = new EntityDeleteOrUpdateAdapter<DBSettingEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DBSettingEntity entity) {
        // The other fields are ignored, and an id with no row deletes nothing.
        statement.bindLong(1, entity.id);
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "DELETE FROM `nf_setting_data` WHERE `id` = ?";
      }
    };
    this.__updateAdapterOfDBSettingEntity = new EntityDeleteOrUpdateAdapter<DBSettingEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DBSettingEntity entity) {
        statement.bindLong(1, entity.id);
        if (entity.mKey == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.mKey);
        }
        if (entity.type == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, __DBValueType_enumToString(entity.type));
        }
        final Integer _tmp;
        if (entity.boolValue == null) {
          _tmp = null;
        } else {
          _tmp = entity.boolValue ? 1 : 0;
        }
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindLong(4, _tmp);
        }
        if (entity.intValue == null) {
          statement.bindNull(5);
        } else {
          statement.bindLong(5, entity.intValue);
        }
        if (entity.stringValue == null) {
          statement.bindNull(6);
        } else {
          statement.bindText(6, entity.stringValue);
        }
        if (entity.doubleValue == null) {
          statement.bindNull(7);
        } else {
          statement.bindDouble(7, entity.doubleValue);
        }
        // The id is bound a second time for WHERE, so the row with the entity's id is found and
        // keeps that id, while every other column is overwritten from the entity, nulls included.
        statement.bindLong(8, entity.id);
      }

      @Override
      @NonNull
      protected String createQuery() {
        // When no row has the entity's id, this updates nothing and the call still returns
        // normally.
        return "UPDATE OR ABORT `nf_setting_data` SET `id` = ?,`mKey` = ?,`type` = ?,`value_bool` = ?,`value_int` = ?,`value_string` = ?,`value_double` = ? WHERE `id` = ?";
      }
    };
  }

  @Override
  public void insert(final DBSettingEntity user) {
    // The arguments false, true ask for a writable connection inside a transaction; the lambda
    // returns null because the operation yields no value.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfDBSettingEntity.insert(_connection, user);
      return null;
    });
  }

  @Override
  public void delete(final DBSettingEntity user) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __deleteAdapterOfDBSettingEntity.handle(_connection, user);
      return null;
    });
  }

  @Override
  public void update(final DBSettingEntity user) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfDBSettingEntity.handle(_connection, user);
      return null;
    });
  }

  @Override
  public DBSettingEntity findByUid1() {
    // The id is fixed in the SQL, so this always looks up the row with primary key 1.
    final String _sql = "SELECT * FROM nf_setting_data WHERE id = 1";
    // The arguments true, false ask for a read-only connection without a transaction.
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        // Columns are resolved by name rather than by position, because SELECT * follows the
        // table's column order; a missing column makes getColumnIndexOrThrow throw.
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mKey");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfBoolValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_bool");
        final int _columnIndexOfIntValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_int");
        final int _columnIndexOfStringValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_string");
        final int _columnIndexOfDoubleValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_double");
        final DBSettingEntity _result;
        // Only the first row is read; when there is no row the method returns null instead of an
        // entity.
        if (_stmt.step()) {
          _result = new DBSettingEntity();
          // The stored long is narrowed to int to fit the int id field.
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfMKey)) {
            _result.mKey = null;
          } else {
            _result.mKey = _stmt.getText(_columnIndexOfMKey);
          }
          if (_stmt.isNull(_columnIndexOfType)) {
            _result.type = null;
          } else {
            // The stored text must be one of the four constant names; otherwise the conversion
            // throws and the whole read fails.
            _result.type = __DBValueType_stringToEnum(_stmt.getText(_columnIndexOfType));
          }
          final Integer _tmp;
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(_columnIndexOfBoolValue));
          }
          // Any non-zero integer counts as true, e.g. a stored 2 reads back as true, while SQL
          // NULL stays null.
          _result.boolValue = _tmp == null ? null : _tmp != 0;
          if (_stmt.isNull(_columnIndexOfIntValue)) {
            _result.intValue = null;
          } else {
            _result.intValue = (int) (_stmt.getLong(_columnIndexOfIntValue));
          }
          if (_stmt.isNull(_columnIndexOfStringValue)) {
            _result.stringValue = null;
          } else {
            _result.stringValue = _stmt.getText(_columnIndexOfStringValue);
          }
          if (_stmt.isNull(_columnIndexOfDoubleValue)) {
            _result.doubleValue = null;
          } else {
            _result.doubleValue = _stmt.getDouble(_columnIndexOfDoubleValue);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        // Closing in finally releases the statement even when a column lookup or conversion
        // throws.
        _stmt.close();
      }
    });
  }

  @Override
  public DBSettingEntity findByUid(final int uid) {
    final String _sql = "SELECT * FROM nf_setting_data WHERE id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // The uid is the only bound argument; a uid with no row yields null.
        _stmt.bindLong(_argIndex, uid);
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mKey");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfBoolValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_bool");
        final int _columnIndexOfIntValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_int");
        final int _columnIndexOfStringValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_string");
        final int _columnIndexOfDoubleValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_double");
        final DBSettingEntity _result;
        if (_stmt.step()) {
          _result = new DBSettingEntity();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfMKey)) {
            _result.mKey = null;
          } else {
            _result.mKey = _stmt.getText(_columnIndexOfMKey);
          }
          if (_stmt.isNull(_columnIndexOfType)) {
            _result.type = null;
          } else {
            _result.type = __DBValueType_stringToEnum(_stmt.getText(_columnIndexOfType));
          }
          final Integer _tmp;
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(_columnIndexOfBoolValue));
          }
          _result.boolValue = _tmp == null ? null : _tmp != 0;
          if (_stmt.isNull(_columnIndexOfIntValue)) {
            _result.intValue = null;
          } else {
            _result.intValue = (int) (_stmt.getLong(_columnIndexOfIntValue));
          }
          if (_stmt.isNull(_columnIndexOfStringValue)) {
            _result.stringValue = null;
          } else {
            _result.stringValue = _stmt.getText(_columnIndexOfStringValue);
          }
          if (_stmt.isNull(_columnIndexOfDoubleValue)) {
            _result.doubleValue = null;
          } else {
            _result.doubleValue = _stmt.getDouble(_columnIndexOfDoubleValue);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public DBSettingEntity findByKey(final String key) {
    // The entity puts no unique constraint on mKey, so when keys are duplicated only the first row
    // SQLite returns is mapped.
    final String _sql = "SELECT * FROM nf_setting_data WHERE mKey = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null key binds SQL NULL, and mKey = NULL is never true in SQL, so a null key always
        // returns null.
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        final int _columnIndexOfId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "id");
        final int _columnIndexOfMKey = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "mKey");
        final int _columnIndexOfType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "type");
        final int _columnIndexOfBoolValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_bool");
        final int _columnIndexOfIntValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_int");
        final int _columnIndexOfStringValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_string");
        final int _columnIndexOfDoubleValue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "value_double");
        final DBSettingEntity _result;
        if (_stmt.step()) {
          _result = new DBSettingEntity();
          _result.id = (int) (_stmt.getLong(_columnIndexOfId));
          if (_stmt.isNull(_columnIndexOfMKey)) {
            _result.mKey = null;
          } else {
            _result.mKey = _stmt.getText(_columnIndexOfMKey);
          }
          if (_stmt.isNull(_columnIndexOfType)) {
            _result.type = null;
          } else {
            _result.type = __DBValueType_stringToEnum(_stmt.getText(_columnIndexOfType));
          }
          final Integer _tmp;
          if (_stmt.isNull(_columnIndexOfBoolValue)) {
            _tmp = null;
          } else {
            _tmp = (int) (_stmt.getLong(_columnIndexOfBoolValue));
          }
          _result.boolValue = _tmp == null ? null : _tmp != 0;
          if (_stmt.isNull(_columnIndexOfIntValue)) {
            _result.intValue = null;
          } else {
            _result.intValue = (int) (_stmt.getLong(_columnIndexOfIntValue));
          }
          if (_stmt.isNull(_columnIndexOfStringValue)) {
            _result.stringValue = null;
          } else {
            _result.stringValue = _stmt.getText(_columnIndexOfStringValue);
          }
          if (_stmt.isNull(_columnIndexOfDoubleValue)) {
            _result.doubleValue = null;
          } else {
            _result.doubleValue = _stmt.getDouble(_columnIndexOfDoubleValue);
          }
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateIntValue(final String key, final int value) {
    // Changes only value_int; the type column and the other value columns keep what they held, so
    // a row typed STRING stays STRING.
    final String _sql = "UPDATE nf_setting_data SET value_int = ? WHERE mKey = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Positions follow the SQL: the value at 1, the key at 2.
        _stmt.bindLong(_argIndex, value);
        _argIndex = 2;
        // A null key matches no row, and a key with no row passes silently, because the
        // affected-row count is never read.
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        // A single step runs the UPDATE; its return value is not checked.
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateDoubleValue(final String key, final double value) {
    // Follows the same pattern as updateIntValue but writes value_double, leaving the type column
    // as it was.
    final String _sql = "UPDATE nf_setting_data SET value_double = ? WHERE mKey = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindDouble(_argIndex, value);
        _argIndex = 2;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateStringValue(final String key, final String value) {
    // A null value is written as SQL NULL into value_string.
    final String _sql = "UPDATE nf_setting_data SET value_string = ? WHERE mKey = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (value == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, value);
        }
        _argIndex = 2;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  @Override
  public void updateBoolValue(final String key, final boolean value) {
    final String _sql = "UPDATE nf_setting_data SET value_bool = ? WHERE mKey = ?";
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // Uses the same 1 or 0 encoding as the entity adapters, so reads map it back through the
        // non-zero test.
        final int _tmp = value ? 1 : 0;
        _stmt.bindLong(_argIndex, _tmp);
        _argIndex = 2;
        if (key == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, key);
        }
        _stmt.step();
        return null;
      } finally {
        _stmt.close();
      }
    });
  }

  // The list is empty because the DBValueType mapping is done by the two private switches below
  // rather than by converter classes.
  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }

  // Maps each of the four constants to its exact name; the default branch runs only for a constant
  // that has no case here.
  private String __DBValueType_enumToString(@NonNull final DBValueType _value) {
    switch (_value) {
      case BOOLEAN: return "BOOLEAN";
      case INTEGER: return "INTEGER";
      case STRING: return "STRING";
      case DOUBLE: return "DOUBLE";
      default: throw new IllegalArgumentException("Can't convert enum to string, unknown enum value: " + _value);
    }
  }

  // Matching is exact and case-sensitive: "INTEGER" maps, but "integer" throws
  // IllegalArgumentException.
  private DBValueType __DBValueType_stringToEnum(@NonNull final String _value) {
    switch (_value) {
      case "BOOLEAN": return DBValueType.BOOLEAN;
      case "INTEGER": return DBValueType.INTEGER;
      case "STRING": return DBValueType.STRING;
      case "DOUBLE": return DBValueType.DOUBLE;
      default: throw new IllegalArgumentException("Can't convert value to enum, unknown value: " + _value);
    }
  }
}
