/*
 * Static front for ReferenceCollection: one collection per class, created lazily, with Acquire and
 * Release routed to it. Release chooses the collection from the object's runtime class, so each
 * instance goes back to the pool for its exact class.
 */
package com.nf.pool.object;

import com.nf.model.IReference;

import java.util.HashMap;
import java.util.Map;

public class ReferencePool {
    private final static Map<Class<?>, ReferenceCollection> s_ReferenceCollections = new HashMap<Class<?>, ReferenceCollection>();
    /**
     * When true, ReferenceCollection.release logs an error when an object already in the queue is
     * released again.
     */
    protected static boolean mEnableStrictCheck = false;

    protected static long mRemoveTime = 1 * 60 * 1000;

    public static <T> IReference Acquire(Class<T> referenceType) {
        return GetReferenceCollection(referenceType).acquire();
    }

    public static void Release(IReference reference) {
        Class<?> referenceType = reference.getClass();

        GetReferenceCollection(referenceType).release(reference);
    }

    /**
     * 获取的内存池的集合
     */
    private static ReferenceCollection GetReferenceCollection(Class<?> referenceType) {
        // Locking the map makes lookup and insert atomic, so two threads asking for a new type
        // share one collection.
        synchronized (s_ReferenceCollections) {
            ReferenceCollection referenceCollection = null;
            if(s_ReferenceCollections.containsKey(referenceType))
                referenceCollection = s_ReferenceCollections.get(referenceType);
            else {
                referenceCollection = new ReferenceCollection(referenceType);
                s_ReferenceCollections.put(referenceType, referenceCollection);
            }

            return referenceCollection;
        }
    }
}
