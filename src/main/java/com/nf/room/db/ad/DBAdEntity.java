/*
 * Maps one row of the nf_ad_data table: a placement's ad type, its revenue figures and its
 * impression, completion and click counts, plus two session counters kept only in memory.
 */
package com.nf.room.db.ad;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.nf.model.ModelBase;

@Entity(tableName = "nf_ad_data")
public class DBAdEntity extends ModelBase {
    /**
     * Left at 0 on a new object, the insert writes NULL so SQLite assigns the next id.
     */
    @PrimaryKey(autoGenerate = true)
    public int uid;

    @ColumnInfo(name = "place_Id")
    public String placeId;

    @ColumnInfo(name = "ad_type")
    public int adType;
    @ColumnInfo(name = "last_revenue")
    public double lastRevenue; // 最后的收益
    @ColumnInfo(name = "total_revenue")
    public double totalRevenue; // 所有收益总和
    @ColumnInfo(name = "total_5_revenue")
    public double total5Revenue;
    @ColumnInfo(name = "total_5_revenue_num")
    public int total5Revenue_num;
    @ColumnInfo(name = "impression_num")
    public int mImpressionNum; // 曝光次数
    @ColumnInfo(name = "video_complete_num")
    public int mVideoCompleteNum; // 观看次数
    @ColumnInfo(name = "click_num")
    public int mClickNum; // 点击次数

    /**
     * Not stored; every object read from the table starts these at zero.
     */
    @Ignore
    public int mSessionClickNum; // 本 session 点击次数
    @Ignore
    public int mSessionImpressionNum; // 本 session 曝光次数

    public DBAdEntity() {

    }

    /**
     * The revenue totals and counters stay at zero.
     */
    public DBAdEntity(int uid, String placeId, double lastRevenue, int adType) {
        this.uid = uid;
        this.placeId = placeId;
        this.lastRevenue = lastRevenue;
        this.adType = adType;
    }
}
