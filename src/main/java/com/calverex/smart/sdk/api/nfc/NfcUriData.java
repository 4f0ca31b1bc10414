/*
 * Adds the Uri parsed from an NDEF record to NfcData. The Uri comes first in the constructor, and
 * the other values go to NfcData unchanged.
 */
package com.calverex.smart.sdk.api.nfc;

import android.net.Uri;
import android.nfc.NdefMessage;

public class NfcUriData extends NfcData {
    /**
     * Uri data from NDEF
     *
     * @see android.net.Uri
     */
    private final Uri uri;

    public NfcUriData(
            Uri uri,
            String version, int actionType, int subType, String content,
            int status, int dataType, int ability, NdefMessage message) {
        super(version, actionType, subType, content, status, dataType, ability, message);
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}
