/*
 * Declares setting and deleting the mesh proxy, each answering with an Integer result.
 */
package com.calverex.smart.android.blemesh.ble;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;

public interface IBleMeshProxy {
    void setProxy(IThingResultCallback<Integer> callback);

    void delProxy(IThingResultCallback<Integer> callback);
}
