package com.calverex.sdk.blescan;

/**
 * What a scan request does with the adverts it hears: ADD hands each one to its response.
 */
public enum FilterTypeEnum {
    ADD
}
