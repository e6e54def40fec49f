/*
 * Declares the Room database holding the ad, setting and pay tables, and hands out one shared
 * instance that is built lazily under a lock. Callers take DAOs from that instance, and Room
 * supplies the concrete subclass that implements the abstract DAO getters. The builder carries a
 * migration that adds the pay table to a version-1 file.
 */
package com.nf.room;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.nf.room.db.ad.DBAdDao;
import com.nf.room.db.common.DBSettingDao;
import com.nf.room.db.pay.DBPayDao;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public abstract class AppDatabase extends RoomDatabase {

    /**
     * Volatile so the unlocked first check sees a fully built database published by another
     * thread.
     */
    private static volatile AppDatabase INSTANCE;
    private static final Lock LOCK = new ReentrantLock();

    public abstract DBAdDao adUserDao();
    public abstract DBSettingDao userDicDao();

    public abstract DBPayDao payDao();

    // Migration from version 1 to 2
    private static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        // Builds the same pay table and index that createAllTables makes, so schema validation
        // after the upgrade finds a matching table.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Create new pay table
            database.execSQL("CREATE TABLE IF NOT EXISTS `nf_pay_data` (" +
                "`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                "`order_id` TEXT, " +
                "`pay_id` TEXT, " +
                "`product_id` TEXT)");
            
            // Create index for order_id
            database.execSQL("CREATE INDEX IF NOT EXISTS `index_nf_pay_data_order_id` ON `nf_pay_data` (`order_id`)");
        }
    };


    public static AppDatabase getInstance(Context context) {
        if (INSTANCE == null) {
            LOCK.lock();
            try {
                // Checked again under the lock so that two threads which both saw null build only
                // one database.
                if (INSTANCE == null) {
                    // Uses the application context so the process-wide instance never keeps an
                    // Activity alive.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            AppDatabase.class, "nf_basic-data.db")
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            } finally {
                LOCK.unlock();
            }
        }
        return INSTANCE;
    }
    
    // Migration from version 2 to 3
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        // The default of 0 gives existing ad rows a value for the new NOT NULL column.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Add new total_5_revenue_num column
            database.execSQL("ALTER TABLE nf_ad_data ADD COLUMN total_5_revenue_num INTEGER NOT NULL DEFAULT 0");
        }
    };
}
