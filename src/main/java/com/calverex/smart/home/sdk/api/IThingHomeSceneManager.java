package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.scene.LocalSceneBean;
import com.calverex.smart.home.sdk.bean.scene.SceneBean;
import com.calverex.smart.home.sdk.bean.scene.SceneTask;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;

/**
 * A home's scenes in the older model: list, detail, create, sort; the local scenes bound to a
 * device's switch and kept by its gateway; Zigbee local-scene configuration.
 */
public interface IThingHomeSceneManager {
    void getSceneList(long homeId, IThingResultCallback<List<SceneBean>> callback);

    void getSceneDetail(long homeId, String sceneId, IThingResultCallback<SceneBean> callback);

    void createScene(long homeId, SceneBean sceneBean, IThingResultCallback<SceneBean> callback);

    /**
     * sceneIds are given in the new order.
     */
    void sortSceneList(long homeId, List<String> sceneIds, IResultCallback callback);

    void getLocalSceneList(String devId, IThingResultCallback<List<LocalSceneBean>> callback);

    /**
     * Binds data point dpId of devId to a local scene on gateway gwId. unbindLocalScene undoes it
     * with the same devId and dpId.
     */
    void bindLocalScene(String devId, long dpId, String gwId, String localSid, String sceneId, IResultCallback callback);

    void unbindLocalScene(String devId, long dpId, IResultCallback callback);

    /**
     * The tasks the gateways took come back through the callback.
     */
    void configZigBeeLocalScene(List<SceneTask> tasks, IThingZigBeeConfigLocalSceneCallback callback);

    void onDestroy();
}
