package com.calverex.smart.sdk.api.nfc;

import android.nfc.NdefMessage;

/**
 * Immutable result of reading one NFC tag. All fields are fixed at construction.
 */
public class NfcData {
    /**
     * NFC protocol version
     */
    private final String version;
    /**
     * action type,0 is handshake ack.
     */
    private final int actionType;

    /**
     * Some specific data that varies with actionType.
     */
    private final String content;

    /**
     * A status code of NDEF data
     */
    private final int status;

    /**
     * The type of the data
     */
    private final int dataType;

    /**
     * NFC tags have different capabilities
     */
    private final int ability;

    /**
     * NFC Raw data
     */
    private final NdefMessage ndefMessage;

    /**
     * subType is set through the constructor but has no javadoc. Its meaning depends on the
     * caller.
     */
    private final int subType;

    /**
     * The argument order puts subType before content, which differs from the field order. Swapping
     * the int arguments would compile silently.
     */
    public NfcData(String version, int actionType, int subType, String content,
                   int status, int dataType, int ability, NdefMessage ndefMessage) {
        this.version = version;
        this.actionType = actionType;
        this.content = content;
        this.status = status;
        this.dataType = dataType;
        this.subType = subType;
        this.ability = ability;
        this.ndefMessage = ndefMessage;
    }

    public int getAbility() {
        return ability;
    }

    public int getActionType() {
        return actionType;
    }

    public String getContent() {
        return content;
    }

    public int getDataType() {
        return dataType;
    }

    public NdefMessage getNdefMessage() {
        return ndefMessage;
    }

    public int getStatus() {
        return status;
    }

    public int getSubType() {
        return subType;
    }

    public String getVersion() {
        return version;
    }
}
