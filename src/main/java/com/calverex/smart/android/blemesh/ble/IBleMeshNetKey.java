/*
 * Declares updateNetKey, which reports its outcome through an IResultCallback.
 */
package com.calverex.smart.android.blemesh.ble;

import com.calverex.smart.sdk.api.IResultCallback;

public interface IBleMeshNetKey {
    void updateNetKey(String id, String netKey, IResultCallback callback);
}
