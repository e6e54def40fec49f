/*
 * Runs tasks off the caller's thread through two lazily created executors: a fixed-size pool used
 * by Submit and a bounded ThreadPoolExecutor used by execute. Each task is wrapped in a pooled
 * NFRunnable that names the worker thread after the task. When the needed executor is missing or
 * shut down, the task runs synchronously on the caller's thread instead.
 */
package com.nf.pool.thread;

import com.nf.util.debug.NFDebug;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class NFThreadPool {
    /**
     * volatile so that executors created in CreatePool are visible to threads that check for null
     * without locking.
     */
    private static volatile ExecutorService mExecutor, mThreadPool;

    /**
     * Size of the fixed pool when a submit or execute call creates the executors lazily.
     */
    public static int mCount = 5;

    /**
     * Synchronized null checks create each executor at most once. count only sizes the fixed pool;
     * the second executor always has the fixed bounds below.
     */
    public static synchronized void CreatePool(int count) {
        if(mExecutor == null) {
            //固定数量线程
            mExecutor = Executors.newFixedThreadPool(count);
        }

        if(mThreadPool == null) {
            // Four core threads are used first, then 16 queue slots, then extra threads up to 8.
            // With 8 running and 16 queued, the 25th concurrent task is rejected by AbortPolicy
            // with RejectedExecutionException. A keep-alive of 0 lets threads above the core count
            // exit as soon as they are idle.
            mThreadPool = new ThreadPoolExecutor(
                    4,                      /*最小线程数*/
                    8,                      /*最大线程数*/
                    0,                      /*保持时间*/
                    TimeUnit.MILLISECONDS,  /*保持事件单位*/
                    new LinkedBlockingQueue<>(16), /*阻塞队列，用户存放待执行的任务*/
                    Executors.defaultThreadFactory(),    /*线程工厂*/
                    new ThreadPoolExecutor.AbortPolicy() /*抛弃策略*/
            );
        }
    }

    /********
     * 放到线程池中执行
     * @param threadName 线程名字
     * @param callBack 子线程中需要执行代码
     */
    public static void Submit(String threadName, Runnable callBack) {
        Submit(threadName, callBack, "");
    }

    /********
     * 放到线程池中执行
     * @param threadName 线程名字
     * @param callBack 子线程中需要执行代码
     */
    public static void Submit(String threadName, Runnable callBack, String infoStr) {
        // The first call creates both executors, not only the one this method uses.
        if (null == mExecutor) {
            CreatePool(mCount);
        }

        NFDebug.LogD("nf_common", "NFThreadPool Submit thread name is : ", Thread.currentThread().getName(), ",mContent=", threadName);

        if(mExecutor != null && !mExecutor.isShutdown())
        {
            NFRunnable runnable = NFRunnable.Create(threadName, callBack, infoStr);
            mExecutor.execute(runnable);
        }
        else {
            NFDebug.LogE("nf_common", "NFThreadPool Submit isShutdown = true");

            // The fallback runs the raw callback on the caller's thread, without renaming the
            // thread or using the pool.
            if(callBack != null) callBack.run();
        }
    }

    /********
     * 放到线程池中执行
     * @param threadName 线程名字
     * @param callBack 子线程中需要执行代码
     */
    public static void execute(String threadName, Runnable callBack, String infoStr) {
        if (null == mThreadPool) {
            CreatePool(mCount);
        }

        NFDebug.LogD("nf_common", "NFThreadPool execute thread name is : ", Thread.currentThread().getName(), ",mContent=", threadName);

        if (mThreadPool != null && !mExecutor.isShutdown()) {
            NFRunnable runnable = NFRunnable.Create(threadName, callBack, infoStr);
            mThreadPool.execute(runnable);
        } else {
            NFDebug.LogE("nf_common", "NFThreadPool execute isShutdown = true");

            if (callBack != null) {
                callBack.run();
            }
        }
    }

    /**
     * 应用结束
     */
    public static void onDestroy() {
        NFDebug.LogD("NFThreadPool onDestroy");
    }
}
