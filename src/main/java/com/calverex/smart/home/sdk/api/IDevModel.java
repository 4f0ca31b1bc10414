package com.calverex.smart.home.sdk.api;

import com.calverex.smart.sdk.api.IResultCallback;

import java.util.List;

/**
 * One device (a gateway) as a model: the local scenes it keeps for its sub-devices.
 */
public interface IDevModel {
    void addZigBeeScene(List<String> cids, String gid, String sid, IResultCallback callback);

    void removeZigBeeScene(List<String> cids, String gid, String sid, IResultCallback callback);

    void localSceneExecute(String gid, String sid, IResultCallback callback);

    /**
     * Takes one scene id instead of the gid and sid pair that localSceneExecute takes.
     */
    void localSceneExecuteNew(String sceneId, IResultCallback callback);

    void sceneExecuteMqtt(String sceneId, IResultCallback callback);
}
