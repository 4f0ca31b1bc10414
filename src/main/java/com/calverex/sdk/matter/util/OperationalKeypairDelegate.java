/*
 * Supplies the Matter controller's operational keypair from the Android Keystore. An EC P-256
 * signing key kept under one fixed alias is loaded at startup, or generated if absent. It is then
 * used to sign messages with SHA-256 ECDSA and to export the raw public key. If the keystore
 * provider is missing, construction installs it by reflection and reloads the store, and the key
 * is then fetched lazily on the first getPublicKey call.
 */
package com.calverex.sdk.matter.util;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.text.TextUtils;

import chip.devicecontroller.KeypairDelegate;

import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import com.calverex.smart.android.common.utils.L;

import java.lang.reflect.Method;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;

/**
 * Operational certificate keypair management
 */

public enum OperationalKeypairDelegate implements KeypairDelegate {

    INSTANCE;

    public static final String TAG = "OperationalKeypairDelegate";

    private static final String KEYSTORE_PROVIDER = "AndroidKeyStore";
    /**
     * Stays null if both keystore loads fail; key operations then fail inside their own catch
     * blocks.
     */
    private KeyStore mStore;
    private static final String THING_MATTER_OPERATIONAL_KEYPAIR = "OperationalKeypair";

    private PublicKey publicKey;
    private PrivateKey privateKey;

    OperationalKeypairDelegate() {
        try {
            mStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
            // The Android Keystore takes no load parameters, so null simply opens it.
            mStore.load(null);
            loadKey();
        } catch (Throwable e) {
            e.printStackTrace();
            L.i(TAG, "load key store failed: " + e);
            // Only this specific error triggers the retry; other failures leave the keys unset.
            // The key is not loaded after the retry, so getPublicKey loads it on first use.
            if (!TextUtils.isEmpty(e.getMessage()) && e.getMessage().contains("AndroidKeyStore not found")) {
                try {
                    L.i(TAG, "AndroidKeyStoreProvider not found, retrying");
                    Class<?> clz = Class.forName("android.security.keystore2.AndroidKeyStoreProvider");
                    Method method = clz.getMethod("install");
                    method.invoke(null);
                    mStore = KeyStore.getInstance(KEYSTORE_PROVIDER);
                    mStore.load(null);
                    L.i(TAG, "AndroidKeyStoreProvider installed");
                } catch (Throwable e2) {
                    L.w(TAG, "reload keystore failed: " + e2);
                }
            }

        }
    }


    private synchronized void loadKey() {
        try {
            if (mStore.containsAlias(THING_MATTER_OPERATIONAL_KEYPAIR)) {
                // Keystore entries here have no password, hence null. The public key comes from
                // the certificate the keystore stores with each generated pair.
                privateKey = (PrivateKey) mStore.getKey(THING_MATTER_OPERATIONAL_KEYPAIR, null);
                publicKey = mStore.getCertificate(THING_MATTER_OPERATIONAL_KEYPAIR).getPublicKey();
            } else {
                generatePrivateKey();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            L.i("thing-matter", e.toString(), e);
        }
    }

    @Override
    public byte[] createCertificateSigningRequest() {
        return new byte[0];
    }

    @Override
    public byte[] ecdsaSignMessage(byte[] byteArray) {
        L.i("thing-matter", "OperationalKeypairDelegate ecdsaSignMessage");
        try {
            Signature signature = Signature.getInstance("SHA256withECDSA");
            // If privateKey is still null this throws, and the method returns an empty array. A
            // successful result is the DER-encoded signature that the SHA256withECDSA algorithm
            // produces.
            signature.initSign(privateKey);
            signature.update(byteArray);
            return signature.sign();
        } catch (Throwable e) {
            e.printStackTrace();
            L.i("thing-matter", e.toString(), e);
        }
        return new byte[0];
    }

    @Override
    public void generatePrivateKey() {
        try {
            L.i("thing-matter", "OperationalKeypairDelegate generatePrivateKey");
            // Keeps a pair this instance already holds, so repeated calls do not replace it.
            if (publicKey != null && privateKey != null) {
                return;
            }

            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_EC,
                    KEYSTORE_PROVIDER);

            ECGenParameterSpec ecSpec = new ECGenParameterSpec("secp256r1");
            // The key may only sign. The private part stays inside the keystore under the alias,
            // which is how loadKey finds the same pair on the next start.
            KeyGenParameterSpec.Builder keyGenParamSpecBuilder =
                    new KeyGenParameterSpec.Builder(THING_MATTER_OPERATIONAL_KEYPAIR,
                            KeyProperties.PURPOSE_SIGN)
                            .setAlgorithmParameterSpec(ecSpec)
                            .setDigests(KeyProperties.DIGEST_SHA256,
                                    KeyProperties.DIGEST_SHA384,
                                    KeyProperties.DIGEST_SHA512);
            keyPairGenerator.initialize(keyGenParamSpecBuilder.build());
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            privateKey = keyPair.getPrivate();
            publicKey = keyPair.getPublic();
        } catch (Throwable e) {
            e.printStackTrace();
            L.i("thing-matter", e.toString(), e);
        }
    }

    /**
     * @brief This function must return public key raw data
     */
    @Override
    public byte[] getPublicKey() {
        L.i("thing-matter", "OperationalKeypairDelegate getPublicKey");
        if (publicKey == null) {
            loadKey();
        }
        if (publicKey == null) {
            return null;
        }
        // Strips the X.509 SubjectPublicKeyInfo wrapper, leaving the uncompressed point: 65 bytes
        // for P-256, made of a 0x04 byte followed by the 32-byte X and Y.
        SubjectPublicKeyInfo spki = SubjectPublicKeyInfo.getInstance(publicKey.getEncoded());
        return spki.getPublicKeyData().getOctets();
    }
}
