/*
 * Caches objects parsed from JSON strings, keyed by the string itself, so the same text returns
 * the same instance on later calls. acquire looks the key up under a lock. On a miss it parses the
 * key into the collection's reference type, but only when dataType is JSON, and caches any
 * non-null result. The cache map is static and therefore shared by every instance, while the
 * counters belong to each instance and only feed the pool log line.
 */
package com.nf.pool.object;

import com.alibaba.fastjson2.JSON;
import com.nf.constant.NFDataType;
import com.nf.model.IReference;
import com.nf.util.debug.NFDebug;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ObjReferenceCollection {

    /**
     * 数据缓存集合
     */
    private static final Map<String, IReference> s_ObjReferenceCollections = new HashMap<String, IReference>();

    private final Lock mLock = new ReentrantLock();

    private final Lock mLock2 = new ReentrantLock();
    private final Class<?> m_ReferenceType;
    private int m_UsingReferenceCount;
    private int m_AcquireReferenceCount;
    private final int m_ReleaseReferenceCount;
    private int m_AddReferenceCount;

    private int m_RemoveReferenceCount;
    private long mReleaseTime;

    public ObjReferenceCollection(Class<?> referenceType) {
        this.m_ReferenceType = referenceType;
        this.m_UsingReferenceCount = 0;
        this.m_AcquireReferenceCount = 0;
        this.m_ReleaseReferenceCount = 0;
        this.m_AddReferenceCount = 0;
        this.m_RemoveReferenceCount = 0;
    }

    public IReference acquire(String key, int dataType) {
        //数量增长
        this.m_UsingReferenceCount++;
        this.m_AcquireReferenceCount++;
        IReference retReference = null;

        // Holding the lock across both the lookup and the put stops two calls on this collection
        // from both parsing and storing the same key.
        this.mLock.lock();
        try {
             //先从集合中获取
            if(s_ObjReferenceCollections.containsKey(key)) {
                retReference = s_ObjReferenceCollections.get(key);
            } else {

                //反序列化
                if(dataType == NFDataType.JsonObj) {
                    retReference = (IReference) JSON.parseObject(key, this.m_ReferenceType);
                }

                // A failed or skipped parse is not cached, so the next call with that key tries
                // again.
                if(retReference != null) {
                    //加入缓存
                    s_ObjReferenceCollections.put(key, retReference);

                    this.m_AddReferenceCount++;
                }
            }
        } finally {
            this.mLock.unlock();
        }

        if (NFDebug.IsLogcatPool()) {
            NFDebug.LogD("nf_common_pool", "acquire =>", this.m_ReferenceType.getName(), "=> using:",NFDebug.LogStr(this.m_UsingReferenceCount),", acquire:",NFDebug.LogStr(this.m_AcquireReferenceCount),", add:",NFDebug.LogStr(this.m_AddReferenceCount),", release:",NFDebug.LogStr(this.m_ReleaseReferenceCount),", cacheKey:",key);
        }

        return retReference;
    }
}
