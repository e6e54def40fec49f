/*
 * Minimal wrapper over an unsynchronized ArrayList. getData throws IndexOutOfBoundsException for
 * an index outside 0..size()-1.
 */
package com.nf.model;

import java.util.ArrayList;
import java.util.List;

public class NFList<T> {
    protected final List<T> mList = new ArrayList<>();

    public void addData(T data) {
        mList.add(data);
    }

    public T getData(int index) {
        return mList.get(index);
    }

    public int size() {
        return mList.size();
    }
}
