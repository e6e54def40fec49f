/*
 * Typed list of pay data. mType marks the product kind of a catalog query, and results of several
 * purchases share one list.
 */
package com.nf.pay;

import com.nf.model.NFList;

/**
 * Pay data handed to the game: the products of one catalog query (mType 1 in-app,
 * 2 subscriptions) or the results of several purchases that arrived together.
 */
public class NFPayList extends NFList<NFPayData> {
    public int mType;
}
