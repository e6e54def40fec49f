/*
 * Room data-access interface for a key/value settings table whose rows hold string, int, double
 * and boolean columns, read by key or uid and updated one field at a time.
 */
package com.nf.room.db.common;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface DBSettingDao {

    /**
     * The default ABORT conflict strategy applies, so inserting an existing primary key throws
     * instead of replacing the row.
     */
    @Insert
    void insert(DBSettingEntity user);

    @Delete
    void delete(DBSettingEntity user);

    @Update
    void update(DBSettingEntity user);

    @Query("SELECT * FROM nf_common_setting WHERE key = :key")
    DBSettingEntity findByKey(String key);

    /**
     * These single-column updates change nothing when the key is absent; they never create a row.
     */
    @Query("UPDATE nf_common_setting SET str_value = :value WHERE key = :key")
    public void updateStringValue(String key, String value);

    @Query("UPDATE nf_common_setting SET int_value = :value WHERE key = :key")
    public void updateIntValue(String key, int value);

    @Query("UPDATE nf_common_setting SET double_value = :value WHERE key = :key")
    public void updateDoubleValue(String key, double value);

    @Query("UPDATE nf_common_setting SET bool_value = :value WHERE key = :key")
    public void updateBoolValue(String key, boolean value);

    @Query("SELECT * FROM nf_common_setting WHERE uid = 1")
    DBSettingEntity findByUid1();

    @Query("SELECT * FROM nf_common_setting WHERE uid = :uid")
    DBSettingEntity findByUid(int uid);

}
