/*
 * Scanner contract: callers add and remove ScanReq requests and register callbacks that receive
 * BWConfigResult values and raw byte arrays.
 */
package com.calverex.smart.android.ble.scanner;

import com.calverex.smart.android.ble.bean.BWConfigResult;
import com.calverex.smart.android.ble.bean.ScanReq;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public interface IThingInnerScanner {
    void setBWConfigResultListener(IThingResultCallback<BWConfigResult> listener);

    /**
     * add request
     *
     * @param request ScanReq
     */
    void addScanRequest(ScanReq request);

    /**
     * remove request
     *
     * @param request ScanReq
     */
    void removeScanRequest(ScanReq request);

    /**
     * Delivers results as raw byte arrays, unlike the typed BWConfigResult listener.
     */
    void setBleMeshResultListener(IThingResultCallback<byte[]> callback);
}
