package com.calverex.smart.sdk.enums;

/**
 * How a device to commission can be found, in the order of the setup code's capability bits.
 */
public enum DiscoveryCapability {
    SOFT_AP, BLE, ON_NETWORK;

    public static DiscoveryCapability to(int ordinal) {
        // Throws ArrayIndexOutOfBoundsException for a negative ordinal or one above 2.
        return values()[ordinal];
    }
}
