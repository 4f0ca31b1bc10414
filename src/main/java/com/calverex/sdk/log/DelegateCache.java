/*
 * Process-wide holder for one NewReportFilterDelegate, built lazily through a nested holder class;
 * the delegate starts as null and each cacheDelegate call replaces the previous one.
 */
package com.calverex.sdk.log;

import com.calverex.smart.interior.log.NewReportFilterDelegate;

public class DelegateCache {

    private NewReportFilterDelegate delegate;

    private DelegateCache() {
        this.delegate = null;
    }

    public static DelegateCache getInstance() {
        // The JVM initializes Holder on the first call here, so the single instance is created
        // once without explicit locking.
        return DelegateCache.Holder.instance;
    }

    public static class Holder {
        private static final DelegateCache instance = new DelegateCache();

        private Holder() {
        }
    }

    public void cacheDelegate(NewReportFilterDelegate delegate) {
        this.delegate = delegate;
    }

    public NewReportFilterDelegate getDelegate() {
        return delegate;
    }

}
