package com.calverex.sdk.ble.core.manager;

/**
 * The lock of the scanners' advert handling.
 */
public final class bdpdqbp {
    private bdpdqbp() {
    }
}
