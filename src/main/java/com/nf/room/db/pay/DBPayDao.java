/*
 * Declares the Room data access contract for the nf_pay_data table: replacing inserts, updates
 * matched by primary key, and lookups and existence checks by order id.
 */
package com.nf.room.db.pay;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

@Dao
public interface DBPayDao
{
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(DBPayEntity userData);

    @Update
    void update(DBPayEntity userData);

    @Query("SELECT * FROM nf_pay_data WHERE order_id = :orderId")
    DBPayEntity getOrderById(String orderId);

    @Query("SELECT EXISTS(SELECT 1 FROM nf_pay_data WHERE order_id = :orderId)")
    boolean orderExists(String orderId);
}
