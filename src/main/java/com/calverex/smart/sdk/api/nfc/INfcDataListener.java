/*
 * Receives parsed NfcData, or an error status, message and data.
 */
package com.calverex.smart.sdk.api.nfc;

public interface INfcDataListener {
    void onNfcData(NfcData nfcData);

    void onError(int status,String msg,Object data);
}
