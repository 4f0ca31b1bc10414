package com.calverex.sdk.matterlib;

import matter.onboardingpayload.OnboardingPayloadException;

/**
 * Reads an 11- or 21-digit manual pairing code: the short discriminator, the setup passcode and,
 * in the long form, vendor and product ids; the last digit is a Verhoeff check digit.
 */
public class ManualCodeParser {
    private final String code;

    public ManualCodeParser(String code) {
        this.code = code == null ? "" : code.replace("-", "").trim();
    }

    public OnboardingPayload parse() throws OnboardingPayloadException {
        int length = code.length();
        if ((length != 11 && length != 21) || !code.chars().allMatch(Character::isDigit)) {
            throw new OnboardingPayloadException("manual code must be 11 or 21 digits");
        }
        if (!Verhoeff.isValid(code)) {
            throw new OnboardingPayloadException("wrong check digit");
        }
        int first = code.charAt(0) - '0';
        boolean vidPidPresent = (first & 4) != 0;
        if (vidPidPresent != (length == 21)) {
            throw new OnboardingPayloadException("length does not match the flow bit");
        }
        long chunk2 = Long.parseLong(code.substring(1, 6));
        long chunk3 = Long.parseLong(code.substring(6, 10));
        if (chunk2 > 0xFFFF || chunk3 > 0x1FFF) {
            throw new OnboardingPayloadException("chunk out of range");
        }
        OnboardingPayload payload = new OnboardingPayload();
        payload.setShortDiscriminator(((first & 3) << 2) | (int) (chunk2 >> 14));
        payload.setSetupPinCode((chunk3 << 14) | (chunk2 & 0x3FFF));
        if (vidPidPresent) {
            payload.setVendorId(Integer.parseInt(code.substring(10, 15)));
            payload.setProductId(Integer.parseInt(code.substring(15, 20)));
            payload.setCommissioningFlow(2);
        }
        return payload;
    }

    /** Verhoeff's dihedral check digit, as manual pairing codes use it. */
    static final class Verhoeff {
        private static final int[][] D = {
                {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 2, 3, 4, 0, 6, 7, 8, 9, 5}, {2, 3, 4, 0, 1, 7, 8, 9, 5, 6},
                {3, 4, 0, 1, 2, 8, 9, 5, 6, 7}, {4, 0, 1, 2, 3, 9, 5, 6, 7, 8}, {5, 9, 8, 7, 6, 0, 4, 3, 2, 1},
                {6, 5, 9, 8, 7, 1, 0, 4, 3, 2}, {7, 6, 5, 9, 8, 2, 1, 0, 4, 3}, {8, 7, 6, 5, 9, 3, 2, 1, 0, 4},
                {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}};
        private static final int[][] P = {
                {0, 1, 2, 3, 4, 5, 6, 7, 8, 9}, {1, 5, 7, 6, 2, 8, 3, 0, 9, 4}, {5, 8, 0, 3, 7, 9, 6, 1, 4, 2},
                {8, 9, 1, 6, 0, 4, 3, 5, 2, 7}, {9, 4, 5, 3, 1, 2, 6, 8, 7, 0}, {4, 2, 8, 6, 5, 7, 3, 9, 0, 1},
                {2, 7, 9, 3, 8, 0, 6, 4, 1, 5}, {7, 0, 4, 6, 9, 1, 3, 2, 5, 8}};
        private static final int[] INV = {0, 4, 3, 2, 1, 5, 6, 7, 8, 9};

        private Verhoeff() {
        }

        static char checkDigit(String digits) {
            int c = 0;
            for (int i = 0; i < digits.length(); i++) {
                c = D[c][P[(i + 1) % 8][digits.charAt(digits.length() - 1 - i) - '0']];
            }
            return (char) ('0' + INV[c]);
        }

        static boolean isValid(String digitsWithCheck) {
            int c = 0;
            for (int i = 0; i < digitsWithCheck.length(); i++) {
                c = D[c][P[i % 8][digitsWithCheck.charAt(digitsWithCheck.length() - 1 - i) - '0']];
            }
            return c == 0;
        }
    }
}
