package com.calverex.smart.sdk.enums;

/**
 * Where a published data point came from, for the publish record.
 */
public enum DPEventSrcEnum {
    APP, SCENE, AUTOMATION, OTHER
}
