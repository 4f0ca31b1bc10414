/*
 * Parses a Matter onboarding code, either a QR string starting with "MT:" or an 11- or 21-digit
 * manual pairing code, into a SetupPayload. parseSetupCode checks the shape and hands off to
 * parseQrCode or parseManualCode. Both decode into an OnboardingPayload, re-encode it as a manual
 * code, and pass both to buildSetupPayload, which copies the fields and converts the discovery
 * capabilities and optional QR info into SDK types. Exceptions and rejected input are logged and
 * end in a null result. Once a code passes the shape check, parseSetupCode also stores it in the
 * shared RecordPairLog state so later pairing events carry it.
 */
package com.calverex.sdk.matterlib;

import android.text.TextUtils;

import com.calverex.sdk.matter.activator.SetupPayload;
import com.calverex.sdk.matter.util.CertifiedUtil;
import com.calverex.sdk.matter.util.RecordPairLog;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.sdk.bean.MatterQrCodeInfo;
import com.calverex.smart.sdk.enums.DiscoveryCapability;
import com.calverex.smart.sdk.enums.OptionalQRCodeInfoTypeEnum;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class SetupPayloadParser {

    public static final String LOG_TAG = "matter_SetupPayload";

    /**
     * Digit counts accepted for manual codes, the short and long forms.
     */
    public static final int SHORT_CODE_LENGTH = 11;
    public static final int LONG_CODE_LENGTH = 21;

    /**
     * This function takes in a manual pairing code string or QR Code string, parses the content, and
     * returns an SetupPayload object. Returns null if the parser is unable to parse the content.
     *
     * @param setupCode A manual pairing code or QR code string.
     * @return A parsed {@link SetupPayload}.

     */
    public static SetupPayload parseSetupCode(String setupCode) {
        SetupPayload setupPayload=null;
        try {
            // A null or empty code is rejected before trimming; a whitespace-only code trims to
            // empty and then fails the manual length check.
            if (TextUtils.isEmpty(setupCode)) {
                L.w(LOG_TAG, "Setup code string is empty.");
                return setupPayload;
            }

            setupCode = setupCode.trim();
            if (setupCode.startsWith("MT:")) {
                CertifiedUtil.logInfo("thing-matter","Parsing QRCode: "+setupCode);
                // The body after "MT:" needs at least 19 characters, each an upper-case letter,
                // digit, '.' or '-'; a lowercase character or a shorter body is rejected.
                if (!setupCode.matches("MT:[A-Z0-9.-]{19,}")) {
                    L.w(LOG_TAG, "Invalid Matter setup code");
                    return setupPayload;
                }

                L.i(LOG_TAG, "Parsing Matter QR code");
                setupPayload = parseQrCode(setupCode);
            } else {
                L.i(LOG_TAG, "Parsing manual paring code");
                CertifiedUtil.logInfo("thing-matter","Parsing decimalRepresentation: "+setupCode);
                int codeLength = setupCode.length();
                // e.g. "34970112332" (11 digits) passes, while "3497-011-2332" fails the digit
                // check because of its dashes.
                if (!TextUtils.isDigitsOnly(setupCode)
                        || (codeLength != SHORT_CODE_LENGTH && codeLength != LONG_CODE_LENGTH)) {
                    L.w(LOG_TAG, "Invalid Matter setup code");
                    return setupPayload;
                }
                setupPayload = parseManualCode(setupCode);
            }
            L.i(LOG_TAG, "parseSetupCode ---: "+setupPayload);
            if (setupPayload!=null){
                CertifiedUtil.logInfo("thing-matter", "CommissioningFlow: "+setupPayload.commissioningFlow);
                CertifiedUtil.logInfo("thing-matter", "VendorID: "+setupPayload.vendorId);
                CertifiedUtil.logInfo("thing-matter", "Version: "+setupPayload.version);
                CertifiedUtil.logInfo("thing-matter", "ProductID: "+setupPayload.productId);
                CertifiedUtil.logInfo("thing-matter", "Discriminator: "+setupPayload.discriminator.value);
                CertifiedUtil.logInfo("thing-matter", "SetUpPINCode: "+setupPayload.setupPinCode);
                CertifiedUtil.logInfo("thing-matter", "discoveryCapabilities: "+setupPayload.discoveryCapabilities);

            }
            // The trimmed code is stored even when decoding returned null, but never for codes
            // rejected by the shape checks above.
            RecordPairLog.INSTANCE.payloadString=setupCode;
            return setupPayload;
        } catch ( Throwable e) {
            L.w(LOG_TAG, "parseSetupCode Throwable: " + e);
        }
        return setupPayload;
    }

    /**
     * This function parses the content of a QR Code and returns a SetupPayload object.
     *
     * @param qrCodeString A string representation of the QR code payload.
     * @return A parsed {@link SetupPayload}
     */
    public static SetupPayload parseQrCode(String qrCodeString) {
        SetupPayload setupPayload=null;
        try {
            PayloadCodec payloadEncoderDecoder = new PayloadCodec();
            OnboardingPayload  onboardingPayload =payloadEncoderDecoder.decodeQrCode(qrCodeString);
            // Re-encoding gives QR-sourced payloads a manualCode just like manually entered ones.
            String decimalRepresentation = new PayloadCodec().encodeManualCode(onboardingPayload);
            setupPayload = buildSetupPayload(decimalRepresentation, onboardingPayload);
            // In Matter, a QR code carries the full 12-bit discriminator while a manual code
            // carries only its upper 4 bits, so this path flags it long and parseManualCode flags
            // it short.
            setupPayload.discriminator.shortDiscriminator = false;
            return setupPayload;
        } catch ( Exception e) {
            L.w(LOG_TAG, "The content of the QR code does not conform to the matter specification", e);
        }
        return setupPayload;

    }

    /**
     * This function parses a manual pairing code string and returns a SetupPayload object.
     *
     * @param manualCodeStr The string representation of the manual pairing code.
     * @return A parsed {@link SetupPayload}
     */
    public static SetupPayload parseManualCode(String manualCodeStr){
        SetupPayload setupPayload=null;
        try {
            ManualCodeParser parser = new ManualCodeParser(manualCodeStr);
            OnboardingPayload  onboardingPayload = parser.parse();
            // The stored manualCode is this re-encoded form, not the caller's string.
            String   manualCode = new PayloadCodec().encodeManualCode(onboardingPayload);
            L.e(LOG_TAG, "parseManualCode:manualCodeStr:   " + manualCodeStr + ", manualCode : " + manualCode);
            setupPayload = buildSetupPayload(manualCode, onboardingPayload);
            setupPayload.discriminator.shortDiscriminator = true;
            return setupPayload;
        } catch ( Exception e) {
            L.w(LOG_TAG, "The content of the QR code does not conform to the matter specification", e);
        }
        return setupPayload;
    }

    /**
     * Returns null for a null onboarding payload; otherwise the discriminator is wrapped in a
     * Discriminator whose shortDiscriminator flag the caller must set.
     */
    public static SetupPayload buildSetupPayload(String manualCode, OnboardingPayload  onboardingPayload) {

        if (onboardingPayload != null) {

            Map<Integer, MatterQrCodeInfo> info= toQrCodeInfoMap(onboardingPayload.getOptionalQrCodeInfo());
            final Set<DiscoveryCapability> c=new CopyOnWriteArraySet<>();
            // Capabilities are mapped by ordinal, so the SDK enum must list its values in the same
            // order as the library enum.
            for (matter.onboardingpayload.DiscoveryCapability i:onboardingPayload.getDiscoveryCapabilities()){
                c.add(DiscoveryCapability.to(i.ordinal()));
            }
            SetupPayload payload = new SetupPayload();
            payload.commissioningFlow =onboardingPayload.getCommissioningFlow();
            payload.version =onboardingPayload.getVersion();
            payload.vendorId =onboardingPayload.getVendorId();
            payload.productId =onboardingPayload.getProductId();
            payload.setupPinCode =onboardingPayload.getSetupPinCode();
            payload.manualCode =manualCode;
            payload.discoveryCapabilities =c;
            payload.optionalQrCodeInfoMap =info;

            SetupPayload.Discriminator d = new SetupPayload.Discriminator();
            d.value =onboardingPayload.getDiscriminator();
            payload.discriminator =d;
            return payload ;
        }

        return null;
    }

    /**
     * The input map must not be null; each key is kept, null values are skipped, and the info type
     * is mapped by ordinal like the capabilities.
     */
    public static Map<Integer, MatterQrCodeInfo> toQrCodeInfoMap(Map<Integer, OptionalQrInfo> optionalQrCodeInfoMap) {

        Map<Integer, MatterQrCodeInfo> infoMap= new HashMap<>();

        for (Integer i:optionalQrCodeInfoMap.keySet()){
            OptionalQrInfo v=optionalQrCodeInfoMap.get(i);
            if (v!=null){
                MatterQrCodeInfo info=new MatterQrCodeInfo();
                info.setData(v.getStringValue());
                info.setTag(v.getTag());
                info.setIntDataValue(v.getIntValue());
                info.setType(OptionalQRCodeInfoTypeEnum.to(v.getInfoType().ordinal()));
                infoMap.put(i, info);

            }
        }
        return infoMap;

    }


}
