/*
 * Root of the pooled types. clear is the reset hook that a subclass overrides, and Recycle hands
 * the object to ReferencePool.
 */
package com.nf.model;

import com.nf.pool.object.ReferencePool;

/**
 * Base of every pooled object. It holds no fields, so Room entities that extend it through
 * ModelBase keep only their own columns.
 */
public class IReference {
    /**
     * Resets the object before it goes back to its pool.
     */
    public void clear() {
    }

    /**
     * Returns the object to its pool; it must not be used afterwards.
     */
    public void Recycle() {
        // Nothing here calls clear; the object is passed to the pool as it is.
        ReferencePool.Release(this);
    }
}
