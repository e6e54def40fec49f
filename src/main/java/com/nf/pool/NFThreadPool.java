/*
 * Static front for a single fixed-size executor, created lazily with mCount threads on the first
 * Submit. Each Submit wraps its callback in a pooled NFRunnable; if the executor is shut down, the
 * callback runs synchronously on the calling thread instead.
 */
package com.nf.pool;

import com.nf.util.NFDebug;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NFThreadPool {
    /**
     * Read only when the executor is first created, so changes after the first Submit have no
     * effect.
     */
    public static int mCount = 8;
    private static volatile ExecutorService mExecutor = null;

    /**
     * First call wins; the count passed to any later call is ignored.
     */
    public static synchronized void CreatePool(int count) {
        if (mExecutor == null)
            mExecutor = Executors.newFixedThreadPool(count);
    }

    public static void Submit(String Content, Runnable callBack) {
        Submit(Content, callBack,"");
    }

    public static void Submit(String Content, Runnable callBack,String infoStr) {
        // Unlocked fast check; CreatePool re-checks under the class lock and the field is
        // volatile.
        if (NFThreadPool.mExecutor == null) {
            CreatePool(NFThreadPool.mCount);
        }

        Thread curThread = Thread.currentThread();
        NFDebug.LogD("NFThreadPool Submit thread name is : " + curThread.getName()+",mContent="+Content);
        if(mExecutor != null && !mExecutor.isShutdown()) {
            NFRunnable runnable = NFRunnable.Create(Content, callBack,infoStr);
            mExecutor.submit(runnable);
        } else {
            NFDebug.LogE("NFThreadPool Submit isShutdown = true");
            if (callBack != null)
                callBack.run();
        }
    }

    public static void onDestroy() {
        NFDebug.LogI("NFThreadPool onDestroy");
    }

}
