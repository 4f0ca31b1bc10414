/*
 * Receives one int result code for a send identified by a long record.
 */
package com.calverex.smart.android.device.callback;

public interface SendUdpCallback {
    void onResult(
            long record,
            int result
    );
}
