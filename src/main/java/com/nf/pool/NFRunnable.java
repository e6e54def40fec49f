/*
 * Pooled Runnable that NFThreadPool wraps around each submitted callback. Create takes a recycled
 * instance from a static pool or makes a new one and fills in callback and labels; run renames the
 * worker thread, runs the callback, clears it and puts itself back in the pool while fewer than 10
 * are held. Create, Clean and the return to the pool all lock on NFRunnable.class, which guards
 * the shared list.
 */
package com.nf.pool;

import com.nf.notification.NFNotification;
import com.nf.util.NFDebug;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NFRunnable implements Runnable{
    /**
     * Set by Clean; from then on every Create pushes a notification.
     */
    protected static boolean isTestClean = false;
    private static final List<NFRunnable> mPool = new ArrayList<>();
    /**
     * Maps thread id to the name first seen, so renaming does not compound: a thread
     * "pool-1-thread-2" with id 25 running content "save" is always named
     * "pool-1-thread-2-id=25-Content=save".
     */
    private static final Map<Long,String> mThreadName = new ConcurrentHashMap<>();
    private String mContent = "";
    private String mInfoStr = "";
    private Runnable mCallBack = null;

    protected static synchronized NFRunnable Create(String content, Runnable callBack,String infoStr) {
        NFRunnable runnable = null;
        if(mPool != null && mPool.size() > 0) {
            runnable = mPool.get(0);
            mPool.remove(runnable);
        }

        if (runnable == null) {
            runnable = new NFRunnable();
        }
        runnable.mCallBack = callBack;
        runnable.mContent = content;
        runnable.mInfoStr = infoStr;

        if (isTestClean == true) {
            NFNotification.Push("postCatchedException", "customize", "NFRunnable is Clean");
        }

        return runnable;
    }

    protected static synchronized void Clean() {
        mPool.clear();
        isTestClean = true;
    }

    @Override
    public void run() {
        Thread curThread = Thread.currentThread();
        if (mThreadName.containsKey(curThread.getId()) == false) {
            mThreadName.put(curThread.getId(), curThread.getName());
        }
        curThread.setName(mThreadName.get(curThread.getId())+"-id="+curThread.getId()+"-Content="+mContent);
        NFDebug.LogD("NFThreadPool NFRunnable run thread name is : " + curThread.getName()+"-InfoStr="+mInfoStr);

        if (mCallBack != null) {
            mCallBack.run();
        }
        // Clears the callback before pooling so a pooled instance holds no reference to it.
        this.cleanData();
        synchronized (NFRunnable.class) {
            // Caps the pool at 10; extra instances are left for garbage collection.
            if(mPool != null && mPool.size()<10) {
                mPool.add(this);
            }
        }
    }

    private void cleanData() {
        mCallBack = null;
        mContent = null;
    }
}
