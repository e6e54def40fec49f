/*
 * Path-keyed result callback whose failure handler by default does nothing.
 */
package com.nf.cinterface;

public interface NewCallback<T> {
    default void onFailure(String path, Exception e) {
    }
    void onSuccess(String path,T t);
}
