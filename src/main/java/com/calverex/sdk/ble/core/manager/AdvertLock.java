package com.calverex.sdk.ble.core.manager;

/**
 * The lock of the scanners' advert handling.
 */
public final class AdvertLock {
    /**
     * Only a holder of static state; no instances.
     */
    private AdvertLock() {
    }
}
