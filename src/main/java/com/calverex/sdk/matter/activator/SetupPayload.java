/*
 * Serializable holder for the values decoded from a Matter setup code: vendor and product ids,
 * manual code, setup PIN, discriminator, discovery capabilities and optional QR fields. The fields
 * are public and set directly, apart from gwId, which also has a setter. toString prints every
 * field, the setup PIN included.
 */
package com.calverex.sdk.matter.activator;

import com.calverex.smart.sdk.bean.MatterQrCodeInfo;
import com.calverex.smart.sdk.enums.DiscoveryCapability;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class SetupPayload implements Serializable {
    public int version;
    public int vendorId;
    public int productId;
    /**
     * Matter 协议 配网码
     */
    public String manualCode;

    /**
     * Matter 协议 配网码
     */
    public long setupPinCode;
    /**
     * Stays null until assigned, unlike discoveryCapabilities.
     */
    public Map<Integer, MatterQrCodeInfo> optionalQrCodeInfoMap;
    /**
     * Starts as an empty set so capabilities can be added without a null check.
     */
    public Set<DiscoveryCapability> discoveryCapabilities = new HashSet<>();
    /**
     * Null until a parser assigns it; toString then prints "null".
     */
    public Discriminator discriminator;
    /**
     * matter 网关id for thread
     */
    public String gwId;
    public int commissioningFlow;

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    /**
     * Holds the discriminator value; shortDiscriminator records whether value is the short form or
     * the full one.
     */
    public static class Discriminator implements Serializable {
        public int  value;
        public boolean shortDiscriminator;

        @Override
        public String toString() {
            return "Discriminator{" +
                    "value=" + value +
                    ", shortDiscriminator=" + shortDiscriminator +
                    '}';
        }
    }

    @Override
    public String toString() {
        return "SetupPayload{" +
                "version=" + version +
                ", vendorId=" + vendorId +
                ", productId=" + productId +
                ", manualCode=" + manualCode +
                ", setupPinCode=" + setupPinCode +
                ", optionalQrCodeInfoMap=" + optionalQrCodeInfoMap +
                ", discoveryCapabilities=" + discoveryCapabilities +
                ", discriminator=" + discriminator +
                ", gwId='" + gwId + '\'' +
                ", commissioningFlow=" + commissioningFlow +
                '}';
    }
}
