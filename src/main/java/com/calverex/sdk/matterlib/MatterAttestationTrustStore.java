/*
 * Supplies Product Attestation Authority (PAA) certificates, as bytes decoded from Base64, to the
 * CHIP device controller during Matter device attestation. The lookup by subject key id first
 * tries the bundled certificates in builtInPaaCerts, using the controller only to read each one's
 * key id. It asks the cloud through MatterRequestBusiness only when none of them match. The second
 * lookup goes straight to the cloud with the device's attestation data in hex. Both cloud paths
 * parse the reply the same way: read the JSON field "paa", strip the PEM markers and whitespace,
 * then Base64-decode, returning null on any failure.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;
import android.util.Base64;

import chip.devicecontroller.AttestationTrustStoreDelegate;
import chip.devicecontroller.ChipDeviceController;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.network.business.BusinessResult;

import java.util.Arrays;

public class MatterAttestationTrustStore implements AttestationTrustStoreDelegate {

    public static final String logTag = "ThingMatterAttestationTrustStoreDelegate";

    public static final String pemBeginMarker = "-----BEGIN CERTIFICATE-----";

    public static final String pemEndMarker = "-----END CERTIFICATE-----";

    /**
     * Used only to extract the subject key id from each built-in certificate during the local
     * search.
     */
    public final ChipDeviceController chipController;

    /**
     * Created once per trust store in the constructor; both cloud lookups call it and read the
     * reply through getBizResult.
     */
    public final MatterRequestBusiness cloudService;


    public MatterAttestationTrustStore(ChipDeviceController controller) {
        chipController = controller;
        cloudService = new MatterRequestBusiness();
    }

    public static final String paaCertA = "MIIBkTCCATegAwIBAgIHC4+6qN2G7jAKBggqhkjOPQQDAjAaMRgwFgYDVQQDDA9N\n" +
            "YXR0ZXIgVGVzdCBQQUEwIBcNMjEwNjI4MTQyMzQzWhgPOTk5OTEyMzEyMzU5NTla\n" +
            "MBoxGDAWBgNVBAMMD01hdHRlciBUZXN0IFBBQTBZMBMGByqGSM49AgEGCCqGSM49\n" +
            "AwEHA0IABBDvAqgah7aBIfuo0xl4+AejF+UKqKgoRGgokUuTPejt1KXDnJ/3Gkzj\n" +
            "ZH/X9iZTt9JJX8ukwPR/h2iAA54HIEqjZjBkMBIGA1UdEwEB/wQIMAYBAf8CAQEw\n" +
            "DgYDVR0PAQH/BAQDAgEGMB0GA1UdDgQWBBR4XOcFuGuPTm/Hk6pgy0PqaWiC1TAf\n" +
            "BgNVHSMEGDAWgBR4XOcFuGuPTm/Hk6pgy0PqaWiC1TAKBggqhkjOPQQDAgNIADBF\n" +
            "AiEAue/bPqBqUuwL8B5h2u0sLRVt22zwFBAdq3mPrAX6R+UCIGAGHT411g2dSw1E\n" +
            "ja12EvfoXFguP8MS3Bh5TdNzcV5d";

    public static final String paaCertB = "MIIBqTCCAU+gAwIBAgIRAjag4Z9E4rs66DU81lWM2BowCgYIKoZIzj0EAwIwITEfMB0GA1UEAwwW\n" +
            "VHV5YSBHbG9iYWwgTWF0dGVyIFBBQTAgFw0yMzA1MTEwMzM3NTJaGA85OTk5MTIzMTIzNTk1OVow\n" +
            "ITEfMB0GA1UEAwwWVHV5YSBHbG9iYWwgTWF0dGVyIFBBQTBZMBMGByqGSM49AgEGCCqGSM49AwEH\n" +
            "A0IABH4CeKD2gYwer2ruMLHlaHHQrAOojboW2PVJgF1yNaoWJX7kJpMvL3l2g95Ia687IpmYCbto\n" +
            "H6Q4hZwwaSICO/GjZjBkMBIGA1UdEwEB/wQIMAYBAf8CAQEwHwYDVR0jBBgwFoAUhLmLZqwa/Za2\n" +
            "RQ8j07uWTU6KnGYwHQYDVR0OBBYEFIS5i2asGv2WtkUPI9O7lk1OipxmMA4GA1UdDwEB/wQEAwIB\n" +
            "BjAKBggqhkjOPQQDAgNIADBFAiEA/b0F0/4AiOXOexodWOFMjHDTc3WuIyZPa6pbKDgROdsCIGBP\n" +
            "a6+9WufbJfEDqMG6APR6y4UL6EJ38aQ0nzfvGL7X";

    public static final String paaCertC = "MIIBvDCCAWKgAwIBAgIGAYRXDp5eMAoGCCqGSM49BAMCMDAxGDAWBgNVBAMMD1R1\n" +
            "eWEgTWF0dGVyIFBBQTEUMBIGCisGAQQBgqJ8AgEMBDEyNUQwIBcNMjIxMTA4MTE0\n" +
            "NDQ2WhgPOTk5OTEyMzEyMzU5NTlaMDAxGDAWBgNVBAMMD1R1eWEgTWF0dGVyIFBB\n" +
            "QTEUMBIGCisGAQQBgqJ8AgEMBDEyNUQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNC\n" +
            "AAQEUjCg9l3KEG1clKDMUifywrM0K9Gov0bHuoyvLM814ROF+0n5pZCxFLBi6B9k\n" +
            "DcZVia3LIHu7cN3VdvZbw+SSo2YwZDASBgNVHRMBAf8ECDAGAQH/AgEBMB8GA1Ud\n" +
            "IwQYMBaAFDVXUqOnIFgzdx76vqUyZwywsx0JMB0GA1UdDgQWBBQ1V1KjpyBYM3ce\n" +
            "+r6lMmcMsLMdCTAOBgNVHQ8BAf8EBAMCAQYwCgYIKoZIzj0EAwIDSAAwRQIgBM5O\n" +
            "Zkgp6kiwdTX8ubii0/zzeh6/ZlVS8Cr4CW7lzSgCIQDzcQyiTX7t5+K7MZ+26Vgu\n" +
            "cXq+8bBdhTUbaM1CpHa2zw==";

    public static final String paaCertD = "MIIBvTCCAWSgAwIBAgIITqjoMYLUHBwwCgYIKoZIzj0EAwIwMDEYMBYGA1UEAwwP\n" +
            "TWF0dGVyIFRlc3QgUEFBMRQwEgYKKwYBBAGConwCAQwERkZGMTAgFw0yMTA2Mjgx\n" +
            "NDIzNDNaGA85OTk5MTIzMTIzNTk1OVowMDEYMBYGA1UEAwwPTWF0dGVyIFRlc3Qg\n" +
            "UEFBMRQwEgYKKwYBBAGConwCAQwERkZGMTBZMBMGByqGSM49AgEGCCqGSM49AwEH\n" +
            "A0IABLbLY3KIfyko9brIGqnZOuJDHK2p154kL2UXfvnO2TKijs0Duq9qj8oYShpQ\n" +
            "NUKWDUU/MD8fGUIddR6Pjxqam3WjZjBkMBIGA1UdEwEB/wQIMAYBAf8CAQEwDgYD\n" +
            "VR0PAQH/BAQDAgEGMB0GA1UdDgQWBBRq/SJ3H1Ef7L8WQZdnENzcMaFxfjAfBgNV\n" +
            "HSMEGDAWgBRq/SJ3H1Ef7L8WQZdnENzcMaFxfjAKBggqhkjOPQQDAgNHADBEAiBQ\n" +
            "qoAC9NkyqaAFOPZTaK0P/8jvu8m+t9pWmDXPmqdRDgIgI7rI/g8j51RFtlM5CBpH\n" +
            "mUkpxyqvChVI1A0DTVFLJd4=";

    /**
     * Search order for the local lookup: paaCertC is compared before paaCertB, and the first
     * matching key id wins. Each entry is decoded and parsed again on every call, since nothing is
     * cached.
     */
    public final String[] builtInPaaCerts = new String[]{paaCertC, paaCertB};

    /**
     * Returns certificate bytes for the requested subject key id, or null when neither the
     * built-in list nor the cloud has a match. The cloud reply is used as soon as getPaaCert
     * returns, so the request runs on the calling thread.
     */
    @Override
    public byte[] getProductAttestationAuthorityCert(byte[] skid) {
        // Look for a built-in PAA certificate whose SKID matches; otherwise ask the cloud for it.
        for (String paaCert : builtInPaaCerts) {
            byte[] paaCertBytes = Base64.decode(paaCert, Base64.DEFAULT);
            // The controller parses the decoded certificate to get its key id, so the comparison
            // below is byte for byte against the requested skid.
            byte[] skidBytes =  chipController.extractSkidFromPaaCert(paaCertBytes);

            // Arrays.equals compares length and contents; a match returns the decoded bytes
            // without any network request.
            if (Arrays.equals(skid, skidBytes)) {
                L.i(logTag, "getProductAttestationAuthorityCert: found matching PAA cert");
                return paaCertBytes;
            }
        }
        // Reached only when no built-in certificate matched; the Base64 form of the key id is what
        // the cloud receives and what the final log line shows.
        String subjectKeyId = new String(com.calverex.smart.android.common.utils.Base64.encodeBase64(skid));
        try {
            // If getPaaCert returns null, the next line throws, and the catch block turns that
            // into a null return.
            BusinessResult<String> paaResponse = cloudService.getPaaCert(subjectKeyId, null);
            String response = paaResponse.getBizResult();
            // parse paa and convert to bytes
            if(!TextUtils.isEmpty(response) ) {
                // The reply must be a JSON object with a string field "paa"; a malformed reply
                // throws and is caught below, giving null.
                JSONObject jsonObject = JSON.parseObject(response);
                String paa = jsonObject.getString("paa");
                if(!TextUtils.isEmpty(paa)) {
                    // Trimmed first because stripPrefixAndSuffix only removes markers sitting at
                    // the very start and end: "\n-----BEGIN CERTIFICATE-----\nMIIB\n-----END
                    // CERTIFICATE-----\n" trims, strips to "\nMIIB\n", then loses its newlines to
                    // become "MIIB".
                    paa = paa.trim();
                    String pemStart = "-----BEGIN CERTIFICATE-----";
                    String pemEnd = "-----END CERTIFICATE-----";
                    paa = stripPrefixAndSuffix(paa, pemStart, pemEnd);
                    // Only \n, \r and plain spaces are removed from the body; tabs and other
                    // whitespace stay in the string passed to the decoder.
                    paa = paa.replaceAll("\n", "");
                    paa = paa.replaceAll("\r", "");
                    paa = paa.replaceAll(" ", "");
                    // Catches a reply that held only the markers, which stripping reduces to the
                    // empty string.
                    if(!TextUtils.isEmpty(paa)) {
                        byte[] paaBytes = Base64.decode(paa, Base64.DEFAULT);
                        // Empty decode output is treated like no certificate and falls through to
                        // the null return.
                        if(paaBytes != null && paaBytes.length > 0) {
                            L.i(logTag, "getProductAttestationAuthorityCert: found matching PAA cert from cloud");
                            return paaBytes;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(logTag, "getProductAttestationAuthorityCert sync from cloud exception");
        }

        // No matching PAA certificate was found.
        L.i(logTag, "getProductAttestationAuthorityCert: not matching PAA cert , subjectKeyId: " + subjectKeyId);
        return null;
    }

    /**
     * Removes prefix only if str starts with it, and suffix only if str ends with it, each
     * independently; a null or empty str comes back unchanged. Example: ("ABC", "A", "C") gives
     * start 1 and end 2, so "B"; ("AB", "A", "C") also gives "B". When they overlap, as in ("AB",
     * "AB", "B"), start 2 exceeds end 1 and the result is "".
     */
    public static String stripPrefixAndSuffix(String str, String prefix, String suffix) {
        if (str == null || str.isEmpty()) {
            return str;
        }
        int startIndex = 0;
        int endIndex = str.length();

        // 检查前缀并计算起始索引
        if (prefix != null && str.startsWith(prefix)) {
            startIndex = prefix.length();
        }

        // 检查后缀并计算结束索引
        if (suffix != null && str.endsWith(suffix)) {
            endIndex = str.length() - suffix.length();
        }

        // 确保索引有效（避免负数范围）
        if (startIndex >= endIndex) {
            return "";
        }

        return str.substring(startIndex, endIndex);
    }

    /**
     * Cloud-only lookup: builtInPaaCerts is not consulted. Each attestation input is turned into
     * hex and sent to checkPkiAttestation, and a "paa" value in the reply is parsed as in
     * getProductAttestationAuthorityCert.
     */
    @Override
    public byte[] getProductAttestationAuthorityCertWithPAIORDAC(
            byte[] dac,
            byte[] pai,
            byte[] attestationElements,
            byte[] attestationChallenge,
            byte[] csrNonce,
            byte[] authorityKeyId
    ) {
        L.i(logTag, "getProductAttestationAuthorityCertWithPAIORDAC() called with: ");

        // Attempt to fetch PAA certificate from the cloud using the provided attestation data
        try {
            String dacHex = MatterCommonUtil.bytesToHex(dac);
            String paiHex = MatterCommonUtil.bytesToHex(pai);
            String attestationElementsHex = MatterCommonUtil.bytesToHex(attestationElements);
            String attestationChallengeHex = MatterCommonUtil.bytesToHex(attestationChallenge);
            String csrNonceHex = MatterCommonUtil.bytesToHex(csrNonce);
            String authorityKeyIdHex = MatterCommonUtil.bytesToHex(authorityKeyId);
            // Only the authority key id is normalized; the other hex strings are sent exactly as
            // bytesToHex produced them.
            authorityKeyIdHex = normalizeKeyId(authorityKeyIdHex);

            BusinessResult<String> paaResponse = cloudService.checkPkiAttestation(dacHex, paiHex,
                    attestationElementsHex, attestationChallengeHex, csrNonceHex, authorityKeyIdHex);
            String response = paaResponse.getBizResult();

            // A reported failure is only logged; parsing still goes on, so a "paa" value present
            // in that reply is still decoded and returned.
            if(paaResponse.getBizResponse() != null){
                boolean success = paaResponse.getBizResponse().success;
                String errorCode = paaResponse.getBizResponse().errorCode;
                if(!success){
                    L.e(logTag, "getProductAttestationAuthorityCertWithPAIORDAC: success: " + success + ", errorCode:  " + errorCode);
                }
            }

            // parse paa and convert to bytes
            if(!TextUtils.isEmpty(response)) {
                JSONObject jsonObject = JSON.parseObject(response);
                String paa = jsonObject.getString("paa");
                if(!TextUtils.isEmpty(paa)) {
                    paa = paa.trim();
                    String pemStart = "-----BEGIN CERTIFICATE-----";
                    String pemEnd = "-----END CERTIFICATE-----";
                    paa = stripPrefixAndSuffix(paa, pemStart, pemEnd);
                    paa = paa.replaceAll("\n", "");
                    paa = paa.replaceAll("\r", "");
                    paa = paa.replaceAll(" ", "");
                    if(!TextUtils.isEmpty(paa)) {
                        byte[] paaBytes = Base64.decode(paa, Base64.DEFAULT);
                        if(paaBytes != null && paaBytes.length > 0) {
                            L.i(logTag, "getProductAttestationAuthorityCertWithPAIORDAC: found matching PAA cert from cloud");
                            return paaBytes;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e(logTag, "getProductAttestationAuthorityCertWithPAIORDAC  sync from cloud exception");
        }
        return null;
    }

    // Drops a leading "00" byte from a 17-byte hex key id.
    public final String normalizeKeyId(String keyId) {
        // Example: "00" followed by 32 hex digits (34 characters) becomes those 32 digits. A
        // 34-character id not starting with "00", or an id of any other length such as 40, is
        // returned as is. A null keyId throws, and the caller's catch turns that into a null
        // result.
        return keyId.length() == 34 && keyId.startsWith("00") ? keyId.substring(2) : keyId;
    }


}
