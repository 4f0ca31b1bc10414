package com.calverex.sdk.matterlib;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import matter.onboardingpayload.DiscoveryCapability;

/**
 * What a Matter setup code carries: version, vendor and product ids, commissioning flow, discovery
 * capabilities, discriminator (12 bits from a QR code, the upper 4 from a manual code) and setup
 * passcode, plus the optional QR fields by tag.
 */
public class OnboardingPayload {
    /**
     * Only the low 3 bits fit a QR code; encodeQrCode refuses anything larger.
     */
    private int version;
    private int vendorId;
    private int productId;
    private int commissioningFlow;
    /**
     * The setter keeps the given set itself and the getter hands out this field, so changes
     * through either show here.
     */
    private Set<DiscoveryCapability> discoveryCapabilities = new HashSet<>();
    private int discriminator;
    /**
     * Set only by setShortDiscriminator; setDiscriminator leaves it as it was.
     */
    private boolean shortDiscriminator;
    private long setupPinCode;
    /**
     * One entry per tag: a second field with the same tag replaces the first.
     */
    private final Map<Integer, OptionalQrInfo> optionalQrCodeInfo = new HashMap<>();

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVendorId() {
        return vendorId;
    }

    public void setVendorId(int vendorId) {
        this.vendorId = vendorId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getCommissioningFlow() {
        return commissioningFlow;
    }

    public void setCommissioningFlow(int commissioningFlow) {
        this.commissioningFlow = commissioningFlow;
    }

    public Set<DiscoveryCapability> getDiscoveryCapabilities() {
        return discoveryCapabilities;
    }

    public void setDiscoveryCapabilities(Set<DiscoveryCapability> discoveryCapabilities) {
        this.discoveryCapabilities = discoveryCapabilities;
    }

    public int getDiscriminator() {
        return discriminator;
    }

    public void setDiscriminator(int discriminator) {
        this.discriminator = discriminator;
    }

    /** True when only the upper 4 bits of the discriminator are known (manual codes). */
    public boolean hasShortDiscriminator() {
        return shortDiscriminator;
    }

    public void setShortDiscriminator(int shortDiscriminator) {
        // The 4-bit value shares the field with the full discriminator; hasShortDiscriminator
        // tells which one it holds.
        this.discriminator = shortDiscriminator;
        this.shortDiscriminator = true;
    }

    public long getSetupPinCode() {
        return setupPinCode;
    }

    public void setSetupPinCode(long setupPinCode) {
        this.setupPinCode = setupPinCode;
    }

    public Map<Integer, OptionalQrInfo> getOptionalQrCodeInfo() {
        return optionalQrCodeInfo;
    }

    /** Adds (or replaces) the optional QR field under its tag. */
    public void setOptionalQrInfo(OptionalQrInfo info) {
        optionalQrCodeInfo.put(info.getTag(), info);
    }
}
