/*
 * Wraps the Room database in a process-wide singleton that runs every query on one background
 * thread. Reads go through the blocking Callable overload of executeInBackground and hand the
 * result back to the caller. Writes go through the Runnable overload and return at once. Because
 * that single thread runs tasks in submission order, a read issued after a write sees the write.
 * Ad rows are created on first lookup, settings are upserted by key, and pay rows are inserted
 * only for an order id not yet stored.
 */
package com.nf.room;

import com.nf.cinterface.NewCallback;
import com.nf.entry.GameEntry;
import com.nf.room.db.ad.DBAdEntity;
import com.nf.room.db.common.DBSettingEntity;
import com.nf.room.db.common.UserEntity;
import com.nf.room.db.pay.DBPayEntity;
import com.nf.util.NFString;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AppDatabaseMgr {
    private static volatile AppDatabaseMgr INSTANCE;
    private final AppDatabase db;
    private final ExecutorService backgroundExecutor;

    private AppDatabaseMgr() {
        // A single worker serializes all database work, so a find-then-write pair inside one task
        // is never interleaved with another task from this manager.
        backgroundExecutor = Executors.newSingleThreadExecutor();
        // The database is opened from the application that GameEntry reports at the moment of the
        // first getInstance call.
        db = AppDatabase.getInstance(GameEntry.ActivityMgr()
                .getApplication());
    }

    public static AppDatabaseMgr getInstance() {
        if (INSTANCE == null) {
            synchronized (AppDatabaseMgr.class) {
                if (INSTANCE == null) {
                    INSTANCE = new AppDatabaseMgr();
                }
            }
        }
        return INSTANCE;
    }
    DBAdEntity _userAdEntity;
    /**
     * Defaults the place to "nf_total", the per-type total row.
     */
    public DBAdEntity getUserAdEntity(int adType){
        return getUserAdEntity(adType, "nf_total");
    }

    /**
     * Blocks the caller until the row is found or created, so a row is returned even for a pair
     * that has never been seen.
     */
    public DBAdEntity getUserAdEntity(int adType, String placeId){
        return executeInBackground(() -> {
            DBAdEntity adEntity = db.adUserDao()
                    .findByTypeAndPlaceId(adType, placeId);
            if (adEntity == null) {
                adEntity = new DBAdEntity();
                adEntity.adType = adType;
                adEntity.placeId = placeId;
                // Only the total row is seeded; a row for a specific place starts with default
                // values.
                if(NFString.Eq("nf_total", placeId)) {
                    // Seed the total record with the stored lifetime value for this ad type
                    UserEntity userEntity = UserEntity.creator();
                    if (userEntity != null) {
                        // Type 3 takes intLtv and type 4 takes rewardLtv; any other type keeps the
                        // default lastRevenue.
                        if (adEntity.adType == 3) {
                            adEntity.lastRevenue = userEntity.intLtv;
                        } else if (adEntity.adType == 4) {
                            adEntity.lastRevenue = userEntity.rewardLtv;
                        }
                    }
                }
                db.adUserDao().insertUser(adEntity);
                // Read back with the id SQLite gave it, so later updates find the row.
                adEntity = db.adUserDao().findByTypeAndPlaceId(adType, placeId);
            }
            return adEntity;
        });
    }

    /**
     * Queued behind earlier tasks and returns before the write happens; pass the entity obtained
     * from getUserAdEntity so it carries the id assigned by the database.
     */
    public void updateUserAdEntity(DBAdEntity userAdEntity){
        executeInBackground(() -> {
            db.adUserDao().update(userAdEntity);
        });
    }

    /**
     * The callback runs on the background thread and only when a row exists; for a missing key it
     * is never called.
     */
    public void findSettingStringValue(String key, NewCallback<DBSettingEntity> callback){
        executeInBackground(() -> {
            DBSettingEntity res = db.userDicDao().findByKey(key);
            if(res != null && callback != null){
                callback.onSuccess(key,res);
            }
        });
    }

    /**
     * Blocks the caller, and a missing key reads as false.
     */
    public boolean findSettingBoolValue(String key){
        DBSettingEntity res = executeInBackground(() -> {
            return db.userDicDao().findByKey(key);
        });
        if(res == null){
            return false;
        }
        return res.boolValue;
    }

    /**
     * Lookup and insert-or-update run in one task, so two queued calls for the same new key insert
     * once and then update.
     */
    public void updateSettingStringValue(String key, String value) {
        executeInBackground(() -> {
            DBSettingEntity res = db.userDicDao().findByKey(key);
            if (res == null) {
                res = new DBSettingEntity();
                res.mKey = key;
                res.setStringValue(value);
                db.userDicDao()
                        .insert(res);
            } else {
                db.userDicDao().updateStringValue(key,value);
            }
        });
    }

    public void updateSettingBoolValue(String key, boolean value) {
        executeInBackground(() -> {
            DBSettingEntity res = db.userDicDao().findByKey(key);
            if (res == null) {
                res = new DBSettingEntity();
                res.mKey = key;
                res.setBoolValue(value);
                db.userDicDao()
                        .insert(res);
            } else {
                db.userDicDao().updateBoolValue(key,value);
            }
        });
    }

    /**
     * Check and insert share one task, so repeated calls with the same order id store a single
     * row.
     */
    public void insertPayEntity(String order_id,String pay_id,String pro_id)
    {
        executeInBackground(() -> {
            if(!db.payDao().orderExists(order_id))
            {
                DBPayEntity entity = new DBPayEntity();
                entity.mPayId = pay_id;
                entity.mOrderId = order_id;
                entity.mProductId = pro_id;
                db.payDao().insert(entity);
            }
        });
    }

    /**
     * Blocks the caller until the lookup on the background thread finishes.
     */
    public boolean orderExists(String order_id){
        return executeInBackground(() -> db.payDao().orderExists(order_id));
    }

    public DBPayEntity getPayEntity(String order_id)
    {
        return  executeInBackground(() -> {
            return db.payDao().getOrderById(order_id);
        });
    }



    // 通用的同步执行方法（需要返回值）
    private <T> T executeInBackground(Callable<T> task) {
        // Must not be called from a task already running on backgroundExecutor, such as a
        // findSettingStringValue callback: that task would wait on one queued behind itself and
        // never return.
        Future<T> future = backgroundExecutor.submit(task);
        try {
            return future.get(); // 阻塞调用线程直到后台任务完成
        } catch (InterruptedException | ExecutionException e) {
            // An ExecutionException holds the DAO's own exception as its cause, so the original
            // failure stays reachable through getCause.
            throw new RuntimeException("Database operation failed", e);
        }
    }

    // 无返回值的异步方法
    private void executeInBackground(Runnable task) {
        // A failure is rethrown on the worker thread, where no caller can catch it.
        backgroundExecutor.execute(() -> {
            try {
                task.run();
            } catch (Exception e) {
                throw new RuntimeException("Database operation failed", e);
            }
        });
    }

    // 异步执行带返回值的方法（通过Future获取结果）
    private <T> Future<T> submitInBackground(Callable<T> task) {
        // Unlike executeInBackground, returns immediately and leaves any failure inside the Future
        // until get is called.
        return backgroundExecutor.submit(task);
    }

    // 异步执行无返回值的方法
    private Future<?> submitInBackground(Runnable task) {
        // The wrapped exception is stored in the returned Future rather than thrown on the worker
        // thread.
        return backgroundExecutor.submit(() -> {
            try {
                task.run();
            } catch (Exception e) {
                throw new RuntimeException("Database operation failed", e);
            }
        });
    }

}
