/*
 * Receives either received data with record, result, bytes, error text and source port, or an
 * error with a code and message.
 */
package com.calverex.smart.android.device.callback;

public interface UdpPackListener {
    void onDataReceived(
            long record,
            int result,
            byte[] data,
            String errorMsg,
            int srcPort
    );

    void  onError(
        long record,
        int errorCode,
        String errorMsg
    );
}
