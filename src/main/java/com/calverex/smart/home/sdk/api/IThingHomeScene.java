package com.calverex.smart.home.sdk.api;

import com.calverex.smart.home.sdk.bean.scene.SceneBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.sdk.api.IResultCallback;

/**
 * One scene of a home in the older model: delete, enable or disable, run, modify.
 */
public interface IThingHomeScene {
    /**
     * Takes no scene id, so it acts on the scene this object was made for; the variant below adds
     * a home id.
     */
    void deleteScene(IResultCallback listener);

    void deleteSceneWithHomeId(Long homeId, IResultCallback listener);

    /**
     * Unlike delete and execute, enabling and disabling take the scene id explicitly.
     */
    void disableScene(String sceneId, IResultCallback listener);

    void enableScene(String sceneId, IResultCallback listener);

    /**
     * The unit of time is not fixed by this signature.
     */
    void enableSceneWithTime(String sceneId, int time, IResultCallback listener);

    void executeScene(IResultCallback callback);

    /**
     * Sends the whole SceneBean and returns the resulting SceneBean through the callback.
     */
    void modifyScene(SceneBean sceneBean, IThingResultCallback<SceneBean> listener);

    void onDestroy();
}
