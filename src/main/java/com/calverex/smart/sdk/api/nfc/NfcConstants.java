/*
 * Int values for NfcData's dataType and ability fields; UNKNOWN (-1) sits beside RO and RW.
 */
package com.calverex.smart.sdk.api.nfc;

public class NfcConstants {
    public static class DataType {
        public static final int URI = 0;
    }

    public static class Ability {
        public static final int UNKNOWN = -1;
        public static final int RO = 0;
        public static final int RW = 1;
    }
}
