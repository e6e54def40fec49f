/*
 * Implements the payment-row DAO on Room's statement API. Every method runs its work through
 * DBUtil.performBlocking: writes go inside a transaction on a writable connection, and reads go on
 * a read-only connection without one. Inserts and updates use two adapters built once in the
 * constructor, which bind an entity's four fields to fixed SQL placeholders. Each query prepares,
 * binds and closes its own statement.
 */
package com.nf.room.db.pay;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class DBPayDao_Impl implements DBPayDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<DBPayEntity> __insertAdapterOfDBPayEntity;

  private final EntityDeleteOrUpdateAdapter<DBPayEntity> __updateAdapterOfDBPayEntity;

  public DBPayDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    // Placeholder order follows the column list: uid, order_id, pay_id, product_id. A null string
    // is bound as SQL NULL rather than as text.
    this.__insertAdapterOfDBPayEntity = new EntityInsertAdapter<DBPayEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DBPayEntity entity) {
        statement.bindLong(1, entity.uid);
        if (entity.mOrderId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.mOrderId);
        }
        if (entity.mPayId == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.mPayId);
        }
        if (entity.mProductId == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.mProductId);
        }
      }

      @Override
      @NonNull
      protected String createQuery() {
        // nullif(?, 0) turns a uid of 0 into NULL, so SQLite picks a fresh row id. An entity built
        // with the three-argument constructor keeps uid 0 and is added as a new row, while one
        // with uid 5 replaces any row already holding uid 5.
        return "INSERT OR REPLACE INTO `nf_pay_data` (`uid`,`order_id`,`pay_id`,`product_id`) VALUES (nullif(?, 0),?,?,?)";
      }
    };
    this.__updateAdapterOfDBPayEntity = new EntityDeleteOrUpdateAdapter<DBPayEntity>() {
      @Override
      protected void bind(@NonNull final SQLiteStatement statement,
          @NonNull final DBPayEntity entity) {
        statement.bindLong(1, entity.uid);
        if (entity.mOrderId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.mOrderId);
        }
        if (entity.mPayId == null) {
          statement.bindNull(3);
        } else {
          statement.bindText(3, entity.mPayId);
        }
        if (entity.mProductId == null) {
          statement.bindNull(4);
        } else {
          statement.bindText(4, entity.mProductId);
        }
        // The uid is bound twice: slot 1 rewrites it to the same value and slot 5 selects the row,
        // so an entity whose uid matches no row changes nothing.
        statement.bindLong(5, entity.uid);
      }

      @Override
      @NonNull
      protected String createQuery() {
        return "UPDATE OR ABORT `nf_pay_data` SET `uid` = ?,`order_id` = ?,`pay_id` = ?,`product_id` = ? WHERE `uid` = ?";
      }
    };
  }

  @Override
  public void insert(final DBPayEntity userData) {
    // The arguments are read-only false and in-transaction true, and the call blocks the caller
    // until the write ends.
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfDBPayEntity.insert(_connection, userData);
      return null;
    });
  }

  @Override
  public void update(final DBPayEntity userData) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfDBPayEntity.handle(_connection, userData);
      return null;
    });
  }

  @Override
  public DBPayEntity getOrderById(final String orderId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT * FROM nf_pay_data WHERE order_id = ?";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        // A null orderId binds NULL, and order_id = NULL is never true in SQL, so the query then
        // finds no row and yields null.
        if (orderId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, orderId);
        }
        // Columns are looked up by name, so the order of SELECT * does not matter, and a missing
        // column throws.
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfMOrderId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "order_id");
        final int _columnIndexOfMPayId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "pay_id");
        final int _columnIndexOfMProductId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "product_id");
        final DBPayEntity _result;
        // Only the first row is read, so if several rows share the order id, which one comes back
        // depends on SQLite's scan order.
        if (_stmt.step()) {
          _result = new DBPayEntity();
          // The stored 64-bit value is narrowed to int to fit the field.
          _result.uid = (int) (_stmt.getLong(_columnIndexOfUid));
          if (_stmt.isNull(_columnIndexOfMOrderId)) {
            _result.mOrderId = null;
          } else {
            _result.mOrderId = _stmt.getText(_columnIndexOfMOrderId);
          }
          if (_stmt.isNull(_columnIndexOfMPayId)) {
            _result.mPayId = null;
          } else {
            _result.mPayId = _stmt.getText(_columnIndexOfMPayId);
          }
          if (_stmt.isNull(_columnIndexOfMProductId)) {
            _result.mProductId = null;
          } else {
            _result.mProductId = _stmt.getText(_columnIndexOfMProductId);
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
  public boolean orderExists(final String orderId) {
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final String _sql = "SELECT EXISTS(SELECT 1 FROM nf_pay_data WHERE order_id = ?)";
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        if (orderId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, orderId);
        }
        final boolean _result;
        // EXISTS always yields one row holding 0 or 1, so the false branch covers only a statement
        // that returns no row.
        if (_stmt.step()) {
          final int _tmp;
          _tmp = (int) (_stmt.getLong(0));
          _result = _tmp != 0;
        } else {
          _result = false;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    // No type converters are needed because every mapped field is an int or a String.
    return Collections.emptyList();
  }
}
