package com.calverex.smart.sdk.api.nfc;

import android.content.Intent;

/**
 * <p>
 * An NFC manager interface, including definitions for reading data from NFC tags
 * </p>
 */
public interface IThingNfcManager {

    /**
     * Decode data from the NFC component
     * @param intent Data to be decoded
     * @param nfcDataListener Parse the callback
     */
    void readNfcData(Intent intent, INfcDataListener nfcDataListener);
}
