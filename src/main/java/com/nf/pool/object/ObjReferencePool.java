/*
 * Static entry point that keeps one ObjReferenceCollection per reference type, created on first
 * request, and forwards acquire calls to it. AcquireObj returns the cached object for a key, or a
 * newly parsed one.
 */
package com.nf.pool.object;

import com.nf.model.IReference;

import java.util.HashMap;
import java.util.Map;

public class ObjReferencePool {
    private final static Map<Class<?>, ObjReferenceCollection> s_ObjReferenceCollections = new HashMap<Class<?>, ObjReferenceCollection>();
    protected static boolean mEnableStrictCheck = false;

    protected static long mRemoveTime = 1 * 60 * 1000;

    public static <T> IReference AcquireObj(String key, int dataType, Class<T> referenceType) {
        return GetReferenceCollectionObj(referenceType).acquire(key, dataType);
    }

    /**
     * 获取的内存池的集合
     */
    private static ObjReferenceCollection GetReferenceCollectionObj(Class<?> referenceType) {
        // Synchronizing on the map makes the lookup and the insert one step, so concurrent first
        // calls for the same type get the same collection.
        synchronized (s_ObjReferenceCollections) {
            ObjReferenceCollection referenceCollection = null;
            if(s_ObjReferenceCollections.containsKey(referenceType))
                referenceCollection = s_ObjReferenceCollections.get(referenceType);
            else {
                referenceCollection = new ObjReferenceCollection(referenceType);
                s_ObjReferenceCollections.put(referenceType, referenceCollection);
            }

            return referenceCollection;
        }
    }
}
