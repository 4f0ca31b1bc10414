/*
 * Checks that the AES-CCM and AES-ECB helpers give back the input with the right 16-byte key and
 * that a wrong key is caught. CCM throws on a wrong key, while ECB only returns different bytes.
 * Also checks that the hotspot prefix list is built once and then handed out again as the same
 * object.
 */
package com.calverex.smart.android.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Security;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CryptoAndPrefixesTest {

    /**
     * Both keys are 16 ASCII bytes, so each is an AES-128 key, and the two differ in every byte.
     */
    private static final byte[] KEY = "0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] OTHER_KEY = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);

    /** A device offers AES-CCM; on the JVM host BouncyCastle does. */
    @BeforeClass
    public static void hostProvidesCcm() {
        // Security.addProvider ignores a provider whose name is already installed, so running it
        // once per test class is enough.
        Security.addProvider(new BouncyCastleProvider());
    }

    @Test
    public void ccmDecryptGivesTheInputBackAndRefusesAnotherKey() throws Exception {
        byte[] plain = "mesh network pdu".getBytes(StandardCharsets.UTF_8);
        // The ASCII string is already 13 bytes long, so copyOf keeps it unchanged; decrypt reads
        // the nonce back from the sealed bean rather than taking it again.
        byte[] nonce = Arrays.copyOf("nonce-1234567".getBytes(StandardCharsets.US_ASCII), 13);
        byte[] aad = {1, 2, 3};
        AESCCMUtil.ResultBean sealed = AESCCMUtil.encrypt(plain, KEY, nonce, aad, 64);
        assertFalse(Arrays.equals(plain, sealed.getCiphertext()));
        assertArrayEquals(plain, AESCCMUtil.decrypt(sealed, KEY, aad, 64));
        // CCM checks an authentication tag, so a wrong key must end in an exception rather than in
        // returned bytes.
        assertThrows(GeneralSecurityException.class, () -> AESCCMUtil.decrypt(sealed, OTHER_KEY, aad, 64));
    }

    @Test
    public void ecbDecryptGivesTheInputBack() throws Exception {
        byte[] block = "sixteen byte blk".getBytes(StandardCharsets.US_ASCII);
        byte[] sealed = AESECBUtil.encrypt(block, KEY);
        assertFalse(Arrays.equals(block, sealed));
        assertArrayEquals(block, AESECBUtil.decrypt(sealed, KEY));
        // ECB has no tag, so a wrong key gives garbage instead of an error; the block is exactly
        // 16 bytes, one AES block.
        assertFalse(Arrays.equals(block, AESECBUtil.decrypt(sealed, OTHER_KEY)));
    }

    @Test
    public void hotspotPrefixesAreBuiltOnce() {
        List<String> prefixes = HostPrefixSources.getBuildHotspots();
        assertTrue(prefixes.size() > 10);
        // assertSame compares identity, so the second call must return the cached list and not
        // build a new one.
        assertSame(prefixes, HostPrefixSources.getBuildHotspots());
    }
}
