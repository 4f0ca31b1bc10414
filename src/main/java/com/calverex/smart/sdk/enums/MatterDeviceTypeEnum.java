package com.calverex.smart.sdk.enums;

/**
 * How a Matter device joins a network, from its NetworkCommissioning feature map (bit 0 Wi-Fi, bit 1
 * Thread, bit 2 Ethernet, i.e. on network).
 */
public enum MatterDeviceTypeEnum {
    UN_KNOW, WIFI, THREAD, ON_NETWORK;

    public static MatterDeviceTypeEnum to(int featureMap) {
        // The lowest set bit wins: 3 gives WIFI, 6 gives THREAD, and 0 or 8 gives UN_KNOW.
        if ((featureMap & 1) != 0) {
            return WIFI;
        }
        if ((featureMap & 2) != 0) {
            return THREAD;
        }
        if ((featureMap & 4) != 0) {
            return ON_NETWORK;
        }
        return UN_KNOW;
    }
}
