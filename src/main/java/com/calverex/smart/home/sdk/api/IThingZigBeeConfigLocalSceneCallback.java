package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.scene.SceneTask;

import java.util.List;
import java.util.Map;

/**
 * Hears the end of a Zigbee local-scene configuration: the tasks the gateways took.
 */
public interface IThingZigBeeConfigLocalSceneCallback {
    /**
     * successTasks may hold fewer tasks than were passed in.
     */
    void onLocalSceneConfigSuccess(List<SceneTask> successTasks, Map<String, Object> extra);
}
