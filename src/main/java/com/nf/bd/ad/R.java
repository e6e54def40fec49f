package com.nf.bd.ad;

/**
 * R class holder.
 *
 */
public final class R {

    /**
     * R class is not instantiable.
     */
    private R() {
    }
}
