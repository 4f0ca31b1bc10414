package com.calverex.smart.sdk.enums;

/**
 * Which channel data points are published on.
 */
public enum ThingDevicePublishModeEnum {
    /**
     * Only the declared order fixes each constant's ordinal; none stores a number of its own.
     */
    ThingDevicePublishModeAuto, ThingDevicePublishModeLocal, ThingDevicePublishModeInternet
}
