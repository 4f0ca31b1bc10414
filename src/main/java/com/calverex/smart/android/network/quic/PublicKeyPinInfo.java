package com.calverex.smart.android.network.quic;

import java.util.Date;
import java.util.Set;

/**
 * SHA-256 pins of a host's public keys, valid until the expiration date.
 */
public class PublicKeyPinInfo {
    public String hostName;
    /**
     * Each element is a raw SHA-256 digest. A Set of byte[] compares by identity, so equal pins
     * can appear twice.
     */
    public Set<byte[]> pinsSha256;
    public boolean includeSubdomains;
    public Date expirationDate;
}
