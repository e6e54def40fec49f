package com.nf.room.db.ad;

import androidx.annotation.NonNull;
import androidx.room.EntityDeleteOrUpdateAdapter;
import androidx.room.EntityInsertAdapter;
import androidx.room.RoomDatabase;
import androidx.room.util.DBUtil;
import androidx.room.util.SQLiteStatementUtil;
import androidx.sqlite.SQLiteStatement;

import java.util.Collections;
import java.util.List;

import javax.annotation.processing.Generated;

@Generated("androidx.room.RoomProcessor")
@SuppressWarnings({"unchecked", "deprecation"})
public final class DBAdDao_Impl implements DBAdDao {
  private final RoomDatabase __db;

  private final EntityInsertAdapter<DBAdEntity> __insertAdapterOfDBAdEntity;

  private final EntityDeleteOrUpdateAdapter<DBAdEntity> __updateAdapterOfDBAdEntity;

  public DBAdDao_Impl(@NonNull final RoomDatabase __db) {
    this.__db = __db;
    this.__insertAdapterOfDBAdEntity = new EntityInsertAdapter<DBAdEntity>() {
      @Override
      protected void bind(SQLiteStatement statement, DBAdEntity entity) {
        statement.bindLong(1, entity.uid);
        if (entity.placeId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.placeId);
        }
        statement.bindLong(3, entity.adType);
        statement.bindDouble(4, entity.lastRevenue);
        statement.bindDouble(5, entity.totalRevenue);
        statement.bindDouble(6, entity.total5Revenue);
        statement.bindLong(7, entity.total5Revenue_num);
        statement.bindLong(8, entity.mImpressionNum);
        statement.bindLong(9, entity.mVideoCompleteNum);
        statement.bindLong(10, entity.mClickNum);
      }

      @Override
      protected String createQuery() {
        return "INSERT OR REPLACE INTO `nf_ad_data` (`uid`,`place_Id`,`ad_type`,`last_revenue`,`total_revenue`,`total_5_revenue`,`total_5_revenue_num`,`impression_num`,`video_complete_num`,`click_num`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }
    };
    this.__updateAdapterOfDBAdEntity = new EntityDeleteOrUpdateAdapter<DBAdEntity>() {
      @Override
      protected void bind(SQLiteStatement statement, DBAdEntity entity) {
        statement.bindLong(1, entity.uid);
        if (entity.placeId == null) {
          statement.bindNull(2);
        } else {
          statement.bindText(2, entity.placeId);
        }
        statement.bindLong(3, entity.adType);
        statement.bindDouble(4, entity.lastRevenue);
        statement.bindDouble(5, entity.totalRevenue);
        statement.bindDouble(6, entity.total5Revenue);
        statement.bindLong(7, entity.total5Revenue_num);
        statement.bindLong(8, entity.mImpressionNum);
        statement.bindLong(9, entity.mVideoCompleteNum);
        statement.bindLong(10, entity.mClickNum);
        statement.bindLong(11, entity.uid);
      }

      @Override
      protected String createQuery() {
        return "UPDATE OR ABORT `nf_ad_data` SET `uid` = ?,`place_Id` = ?,`ad_type` = ?,`last_revenue` = ?,`total_revenue` = ?,`total_5_revenue` = ?,`total_5_revenue_num` = ?,`impression_num` = ?,`video_complete_num` = ?,`click_num` = ? WHERE `uid` = ?";
      }
    };
  }

  @Override
  public void insertUser(final DBAdEntity user) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __insertAdapterOfDBAdEntity.insert(_connection, user);
      return null;
    });
  }

  @Override
  public void update(final DBAdEntity user) {
    DBUtil.performBlocking(__db, false, true, (_connection) -> {
      __updateAdapterOfDBAdEntity.handle(_connection, user);
      return null;
    });
  }

  @Override
  public DBAdEntity findByTypeAndPlaceId(final int ad_type, final String placeId) {
    final String _sql = "SELECT * FROM nf_ad_data WHERE ad_type = ? AND place_Id = ?";
    return DBUtil.performBlocking(__db, true, false, (_connection) -> {
      final SQLiteStatement _stmt = _connection.prepare(_sql);
      try {
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, ad_type);
        _argIndex = 2;
        if (placeId == null) {
          _stmt.bindNull(_argIndex);
        } else {
          _stmt.bindText(_argIndex, placeId);
        }
        final int _columnIndexOfUid = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "uid");
        final int _columnIndexOfPlaceId = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "place_Id");
        final int _columnIndexOfAdType = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "ad_type");
        final int _columnIndexOfLastRevenue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "last_revenue");
        final int _columnIndexOfTotalRevenue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_revenue");
        final int _columnIndexOfTotal5Revenue = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_5_revenue");
        final int _columnIndexOfTotal5RevenueNum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "total_5_revenue_num");
        final int _columnIndexOfMImpressionNum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "impression_num");
        final int _columnIndexOfMVideoCompleteNum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "video_complete_num");
        final int _columnIndexOfMClickNum = SQLiteStatementUtil.getColumnIndexOrThrow(_stmt, "click_num");
        final DBAdEntity _result;
        if (_stmt.step()) {
          _result = new DBAdEntity();
          _result.uid = (int) (_stmt.getLong(_columnIndexOfUid));
          if (_stmt.isNull(_columnIndexOfPlaceId)) {
            _result.placeId = null;
          } else {
            _result.placeId = _stmt.getText(_columnIndexOfPlaceId);
          }
          _result.adType = (int) (_stmt.getLong(_columnIndexOfAdType));
          _result.lastRevenue = (double) (_stmt.getDouble(_columnIndexOfLastRevenue));
          _result.totalRevenue = (double) (_stmt.getDouble(_columnIndexOfTotalRevenue));
          _result.total5Revenue = (double) (_stmt.getDouble(_columnIndexOfTotal5Revenue));
          _result.total5Revenue_num = (int) (_stmt.getLong(_columnIndexOfTotal5RevenueNum));
          _result.mImpressionNum = (int) (_stmt.getLong(_columnIndexOfMImpressionNum));
          _result.mVideoCompleteNum = (int) (_stmt.getLong(_columnIndexOfMVideoCompleteNum));
          _result.mClickNum = (int) (_stmt.getLong(_columnIndexOfMClickNum));
        } else {
          _result = null;
        }
        return _result;
      } finally {
        _stmt.close();
      }
    });
  }

  @NonNull
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
