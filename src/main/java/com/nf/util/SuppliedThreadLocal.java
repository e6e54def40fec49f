/*
 * Raw-typed ThreadLocal whose per-thread starting value comes lazily from a supplier, so get
 * returns Object and callers must cast.
 */
package com.nf.util;

import java.util.function.Supplier;

/**
 * A ThreadLocal whose starting value on each thread comes from the supplier.
 */
public final class SuppliedThreadLocal extends ThreadLocal {
                            /**
                             * All threads share this supplier, and it runs on each thread that
                             * reads first, so it must tolerate concurrent calls.
                             */
                            public final Supplier initialValueSupplier;

                            /**
                             * A null supplier is accepted here and throws NullPointerException on
                             * the first get of any thread.
                             */
                            public SuppliedThreadLocal(Supplier initialValueSupplier) {
                                this.initialValueSupplier = initialValueSupplier;
                            }

                            /**
                             * ThreadLocal calls this on a thread's first get() when no value has
                             * been set, and again after remove().
                             */
                            protected Object initialValue() {
                                // A null result is stored like any other value, so get keeps
                                // returning null on that thread without calling the supplier again
                                // until remove.
                                return initialValueSupplier.get();
                            }
                        }
