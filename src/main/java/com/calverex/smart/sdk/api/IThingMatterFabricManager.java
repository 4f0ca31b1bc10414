/*
 * Works on fabrics identified by a long: fabricExist checks for one, and initFabric sets one up
 * with an Android Context and answers with an OpenFabricInfo. For a set of strings, node lists
 * come back as DeviceNodeBean lists, either from storage (loadDeviceFabricNodesFormStorage) or
 * through getDevicesFabricNodes. Both access control list calls take a String and answer with a
 * Boolean.
 */
package com.calverex.smart.sdk.api;

import android.content.Context;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.OpenFabricInfo;
import java.util.ArrayList;
import java.util.Set;

public interface IThingMatterFabricManager {
    boolean fabricExist(long l);

    void initFabric(Context context, long l, IThingDataCallback<OpenFabricInfo> iThingDataCallback);

    void loadDeviceFabricNodesFormStorage(Set<String> set, IThingDataCallback<ArrayList<DeviceNodeBean>> iThingDataCallback);

    void getDevicesFabricNodes(Set<String> set, IThingDataCallback<ArrayList<DeviceNodeBean>> iThingDataCallback);

    void writeAccessControlList(String s, IThingResultCallback<Boolean> iThingResultCallback);

    void notifyAccessControlList(String s, IThingResultCallback<Boolean> iThingResultCallback);
}
