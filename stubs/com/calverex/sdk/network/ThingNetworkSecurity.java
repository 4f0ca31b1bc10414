/*
 * Stand-in for the SDK's native security library (not rebuilt here): gives the AES key for one
 * request's post data, derived from its requestId alone, so the cloud stand-in can derive it too.
 */
package com.calverex.sdk.network;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public final class ThingNetworkSecurity {

    private ThingNetworkSecurity() {
    }

    /**
     * A 16-byte key: the first bytes of the SHA-256 of the requestId. The body is not used.
     */
    public static byte[] encryptPostData(String requestId, byte[] body) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(requestId.getBytes(StandardCharsets.UTF_8));
        return Arrays.copyOf(digest, 16);
    }
}
