package com.calverex.smart.sdk.bean;

/**
 * A commissionable Matter device as its DNS-SD record (or a setup code) describes it.
 */
public class MatterDiscoveryInfo extends BaseDiscoveryInfo {
    /**
     * Public fields: the ints are 0 and the strings null until filled.
     */
    public String ipAddress;
    public int port;
    public int discriminator;
    public int vendorId;
    public int productId;
    public int commissioningMode;
    public int deviceType;
    public String deviceName;
    public String rotatingDeviceIdentifier;
    public String thingRotatingDeviceIdentifier;
    public int pairingHint;
    public String pairingInstructions;
    public int sleepyIdleInterval;
    public int sleepyActiveInterval;
    public int tcp;
    public int msv;
    public boolean thingActive;
    public boolean containTCAS;

    /** Commissioning mode 2: a window opened by an administrator (enhanced commissioning). */
    public boolean isEnhanceCommissioningMethod() {
        // Any other value, including the default 0, counts as not enhanced.
        return commissioningMode == 2;
    }

    @Override
    public String toString() {
        // Lists only the address and identity fields; all the others are left out.
        return "MatterDiscoveryInfo{ip=" + ipAddress + ", port=" + port + ", discriminator=" + discriminator
                + ", vendorId=" + vendorId + ", productId=" + productId + ", commissioningMode=" + commissioningMode + '}';
    }
}
