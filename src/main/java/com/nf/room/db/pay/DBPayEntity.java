/*
 * Holds one row of nf_pay_data: an auto-numbered uid plus order, payment and product id strings,
 * mapped to columns by their ColumnInfo names.
 */
package com.nf.room.db.pay;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.nf.model.ModelBase;

@Entity(tableName = "nf_pay_data")
public class DBPayEntity extends ModelBase
{
    @PrimaryKey(autoGenerate = true)
    public int uid;
    @ColumnInfo(name = "order_id")
    public String mOrderId;
    @ColumnInfo(name = "pay_id")
    public String mPayId;
    @ColumnInfo(name = "product_id")
    public String mProductId;

    public DBPayEntity()
    {
    }

    /**
     * uid stays 0 here, which the insert turns into a newly assigned row id.
     */
    public DBPayEntity(String orderId, String payId, String productId)
    {
        mOrderId = orderId;
        mPayId = payId;
        mProductId = productId;
    }
}
