/*
 * Singleton that implements the fabric manager interface with empty bodies. fabricExist returns
 * false for every id, and the other methods return without calling their callbacks.
 */
package com.calverex.sdk.matterlib;

import android.content.Context;

import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IThingDataCallback;
import com.calverex.smart.sdk.api.IThingMatterFabricManager;
import com.calverex.smart.sdk.bean.DeviceNodeBean;
import com.calverex.smart.sdk.bean.OpenFabricInfo;

import java.util.ArrayList;
import java.util.Set;

public class MatterFabricManagerImpl implements IThingMatterFabricManager {
    /**
     * Public and not final, so reassigning INSTANCE changes what getInstance returns.
     */
    public static MatterFabricManagerImpl INSTANCE = new MatterFabricManagerImpl();

    public static IThingMatterFabricManager getInstance() {
        return INSTANCE;
    }

    @Override
    public boolean fabricExist(long l) {
        // Returns false whatever the fabric id.
        return false;
    }

    /**
     * No callback is invoked here or in any method below, so a caller waiting on one gets no
     * result.
     */
    @Override
    public void initFabric(Context context, long l, IThingDataCallback<OpenFabricInfo> iThingDataCallback) {

    }

    @Override
    public void loadDeviceFabricNodesFormStorage(Set<String> set, IThingDataCallback<ArrayList<DeviceNodeBean>> iThingDataCallback) {

    }

    @Override
    public void getDevicesFabricNodes(Set<String> set, IThingDataCallback<ArrayList<DeviceNodeBean>> iThingDataCallback) {

    }

    @Override
    public void writeAccessControlList(String s, IThingResultCallback<Boolean> iThingResultCallback) {

    }

    @Override
    public void notifyAccessControlList(String s, IThingResultCallback<Boolean> iThingResultCallback) {

    }
}
