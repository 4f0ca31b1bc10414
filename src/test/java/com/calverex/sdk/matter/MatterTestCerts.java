/*
 * Builds throwaway self-signed ECDSA P-256 certificates for tests: a fresh key pair signs its own
 * to-be-signed certificate, and the result is returned as Base64-encoded DER on a single line.
 */
package com.calverex.sdk.matter;

import android.util.Base64;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ObjectIdentifiers;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;

/** Self-signed P-256 certificates, Base64 DER, as the cloud issues a fabric's. */
final class MatterTestCerts {
    private MatterTestCerts() {
    }

    /**
     * Issuer and subject are both CN=name, so the certificate names itself as issuer, and the
     * serial number is always 1.
     */
    static String selfSigned(String name) throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC");
        g.initialize(new ECGenParameterSpec("secp256r1"));
        KeyPair pair = g.generateKeyPair();
        AlgorithmIdentifier alg = new AlgorithmIdentifier(X9ObjectIdentifiers.ecdsa_with_SHA256);
        V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
        tbs.setSerialNumber(new ASN1Integer(1));
        tbs.setSignature(alg);
        tbs.setIssuer(new X500Name("CN=" + name));
        tbs.setSubject(new X500Name("CN=" + name));
        // Validity runs from one hour (3,600,000 ms) before now to one day (86,400,000 ms) after,
        // so the certificate is already valid when it is created.
        long now = System.currentTimeMillis();
        tbs.setStartDate(new Time(new Date(now - 3_600_000L)));
        tbs.setEndDate(new Time(new Date(now + 86_400_000L)));
        tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()));
        // These are the bytes that get signed; generateTBSCertificate is called again below for
        // the embedded copy, which encodes identically because no field changes in between.
        byte[] tbsBytes = tbs.generateTBSCertificate().getEncoded();
        Signature s = Signature.getInstance("SHA256withECDSA");
        s.initSign(pair.getPrivate());
        s.update(tbsBytes);
        // The X.509 Certificate is a SEQUENCE holding, in this order, the TBS certificate, the
        // signature algorithm and the signature as a BIT STRING.
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs.generateTBSCertificate());
        v.add(alg);
        v.add(new DERBitString(s.sign()));
        return Base64.encodeToString(new DERSequence(v).getEncoded(), Base64.NO_WRAP);
    }
}
