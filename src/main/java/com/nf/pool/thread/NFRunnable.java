/*
 * Pooled Runnable wrapper that renames the worker thread for the task, runs the wrapped callback,
 * then resets itself and returns to ReferencePool. Each thread's original name is stored once, so
 * repeated tasks on the same thread do not nest names.
 */
package com.nf.pool.thread;

import com.nf.model.IReference;
import com.nf.pool.object.ReferencePool;
import com.nf.util.debug.NFDebug;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NFRunnable extends IReference implements Runnable {
    private Runnable mCallBack;
    private String mThreadName = "";

    private String mInfoStr = "";

    /**
     * Maps a thread id to the first name seen for that thread.
     */
    private static final Map<Long, String> mThreadNames = new ConcurrentHashMap<Long, String>();

    protected static NFRunnable Create(String name, Runnable callBack, String infoStr) {
        NFRunnable runnable = (NFRunnable) ReferencePool.Acquire(NFRunnable.class);

        if(runnable == null) {
            runnable = new NFRunnable();
        }

        runnable.mCallBack = callBack;
        runnable.mThreadName = name;
        runnable.mInfoStr = infoStr;

        if(isTestClean) NFDebug.LogInfo("NFRunnable is Clean");

        return runnable;
    }

    @Override
    public void run() {
        Thread thread = Thread.currentThread();
        if(!mThreadNames.containsKey(thread.getId())) {
            //记录默认线程名字
            mThreadNames.put(thread.getId(), thread.getName());
        }

        //设置线程名字，括号内为默认线程名字
        thread.setName(mThreadName+"("+mThreadNames.get(thread.getId())+")#"+thread.getId());

        NFDebug.LogI("NFThreadPool NFRunnable thread name is : "+ thread.getName());

        if (mCallBack != null)
            mCallBack.run();

        // Resetting before Release means the pooled instance holds no reference to the finished
        // callback.
        cleanData();

        ReferencePool.Release(this);
    }

    @Override
    public void clear() {
    }

    protected static boolean isTestClean = false;
    protected static void Clean() {
        isTestClean = true;
    }

    /********
     * 清理基础数据给下一次调用使用
     */
    private void cleanData(){
        this.mCallBack = null;
        this.mThreadName = null;
    }
}
