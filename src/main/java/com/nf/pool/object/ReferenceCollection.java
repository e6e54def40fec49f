/*
 * Object pool for one type. acquire takes an idle instance from a queue, or creates a new one by
 * reflection through NFFactory when the queue is empty. release clears the instance and puts it
 * back for reuse. Counters track how many instances are in use, acquired, created and released,
 * and are written to the pool log when pool logging is on.
 */
package com.nf.pool.object;

import com.nf.model.IReference;
import com.nf.util.NFFactory;
import com.nf.util.debug.NFDebug;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ReferenceCollection {
    private final Lock mAcquireLock = new ReentrantLock();

    private final Lock mReleaseLock = new ReentrantLock();
    /**
     * Idle instances; a released object waits here until a later acquire polls it.
     */
    private final Queue<IReference> m_References;
    private final Class<?> m_ReferenceType;
    /**
     * Acquires minus releases: incremented in acquire and decremented in release.
     */
    private int m_UsingReferenceCount;
    private int m_AcquireReferenceCount;
    private int m_ReleaseReferenceCount;
    /**
     * Counts only the instances created because the queue was empty.
     */
    private int m_AddReferenceCount;

    private int m_RemoveReferenceCount;
    private long mReleaseTime;

    public ReferenceCollection(Class<?> referenceType) {
        this.m_References = new ConcurrentLinkedQueue<IReference>();
        this.m_ReferenceType = referenceType;
        this.m_UsingReferenceCount = 0;
        this.m_AcquireReferenceCount = 0;
        this.m_ReleaseReferenceCount = 0;
        this.m_AddReferenceCount = 0;
        this.m_RemoveReferenceCount = 0;
    }

    public IReference acquire() {
        //数量增长
        synchronized (this) {
            this.m_UsingReferenceCount++;
            this.m_AcquireReferenceCount++;
        }

        IReference retReference = null;
        mAcquireLock.lock();
        try {
            retReference = this.m_References.poll();

            // For example, the first acquire creates an instance, release queues it, and the
            // second acquire gets that same instance while add stays at 1.
            if(retReference == null) {
                //使用反射
                retReference = (IReference)NFFactory.CreateObject(this.m_ReferenceType);
                this.m_AddReferenceCount++;
            }
        } finally {
            mAcquireLock.unlock();
        }

        if (NFDebug.IsLogcatPool()) {
            NFDebug.LogD("nf_common_pool", "acquire =>", this.m_ReferenceType.getName(), "=> using:",NFDebug.LogStr(this.m_UsingReferenceCount),", acquire:",NFDebug.LogStr(this.m_AcquireReferenceCount),", add:",NFDebug.LogStr(this.m_AddReferenceCount),", release:",NFDebug.LogStr(this.m_ReleaseReferenceCount));
        }

        return retReference;
    }

    public void release(IReference reference) {
        // Clearing before queueing means the next acquirer receives an already reset instance.
        reference.clear();

        mReleaseLock.lock();
        try {
            // contains scans the whole queue, so the double-release check runs only with strict
            // checking on. Even when it finds a duplicate it only logs, and the add still happens.
            if (ReferencePool.mEnableStrictCheck && this.m_References.contains(reference)) {
                //重复释放时记录错误
                NFDebug.LogE("nf_common", new Exception("The reference has been released."));
            }

            this.m_References.add(reference);
        } catch (Exception e) {
            NFDebug.LogE("nf_common", e);
        } finally {
            mReleaseLock.unlock();
        }

        synchronized (this) {
            this.m_ReleaseReferenceCount++;
            this.m_UsingReferenceCount--;
        }

        if (NFDebug.IsLogcatPool()) {
            NFDebug.LogD("nf_common_pool", "release =>", this.m_ReferenceType.getName(), "=> using:",NFDebug.LogStr(this.m_UsingReferenceCount),", acquire:",NFDebug.LogStr(this.m_AcquireReferenceCount),", add:",NFDebug.LogStr(this.m_AddReferenceCount),", release:",NFDebug.LogStr(this.m_ReleaseReferenceCount));
        }
    }
}
