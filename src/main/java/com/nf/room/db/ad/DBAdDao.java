/*
 * Room data-access interface for per-placement ad statistics rows: insert or replace, full-row
 * update by uid, and lookup by ad type and placement.
 */
package com.nf.room.db.ad;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface DBAdDao {

    /**
     * A uid of 0 is written as NULL, so SQLite assigns a new id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertUser(DBAdEntity user);

    @Update
    void update(DBAdEntity user);

    @Query("SELECT * FROM nf_ad_data WHERE ad_type = :ad_type AND place_Id = :placeId")
    DBAdEntity findByTypeAndPlaceId(int ad_type, String placeId);
}
