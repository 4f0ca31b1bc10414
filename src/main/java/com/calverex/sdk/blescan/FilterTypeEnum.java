package com.calverex.sdk.blescan;

/**
 * Whether a scan filter adds devices to the results.
 */
public enum FilterTypeEnum {
    /**
     * ScanRequest.Builder defaults to ADD.
     */
    ADD, REMOVE
}
