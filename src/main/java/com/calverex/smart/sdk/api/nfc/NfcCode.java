/*
 * Status codes for NDEF reads. Each code has a message constant with a _MSG suffix, except
 * NDEF_OK, which is 0. Code and message are separate literals, so changing a code does not change
 * its message.
 */
package com.calverex.smart.sdk.api.nfc;

public class NfcCode {
    public static final int NDEF_OK = 0;

    public static final int NDEF_EMPTY = 4096;
    public static final String NDEF_EMPTY_MSG = "NDEF_EMPTY";

    public static final int NDEF_URL_STR_EMPTY = 530;
    public static final String NDEF_URL_STR_EMPTY_MSG = "urlStr is invalid";

    public static final int NDEF_URL_STR_INVALID = 531;
    public static final String NDEF_URL_STR_INVALID_MSG = "NDEF_URL_STR_INVALID";

    public static final int NDEF_URL_PARAM_NO_AT = 532;
    public static final String NDEF_URL_PARAM_NO_AT_MSG = "NDEF_URL_PARAM_NO_AT";

    public static final int NDEF_URL_PARAM_NO_ST = 533;
    public static final String NDEF_URL_PARAM_NO_ST_MSG = "NDEF_URL_PARAM_NO_ST";

    public static final int NDEF_URL_PARAM_NO_CC = 534;
    public static final String NDEF_URL_PARAM_NO_CC_MSG = "NDEF_URL_PARAM_NO_CC";

}
