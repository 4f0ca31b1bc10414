package com.calverex.smart.android.ble.api;

/**
 * The kinds of BLE advert a scan looks for.
 */
public enum ScanType {
    /**
     * Each constant names one advert kind; reordering them changes their ordinal() values.
     */
    NORMAL, SIG_MESH, SINGLE, SINGLE_QR, THING_BEACON, MESH
}
