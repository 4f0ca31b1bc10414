/*
 * Implements the older home scene API on top of the new scene service and SceneLinkageApi. Scene
 * list, detail and create calls go to the scene service, and their results are converted back to
 * SceneBean and stored in SceneStore before the caller hears of them. Sorting, local-scene listing
 * and binding go through the session's SceneLinkageApi, with Business listeners adapted to the
 * caller's callbacks. At most one SceneTaskDispatcher is kept, and starting a new one or calling
 * onDestroy stops the previous one.
 */
package com.calverex.sdk.scenelib;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.scene.bean.LocalSceneResBean;
import com.calverex.sdk.scene.utils.CovertCompatUtil;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;
import com.calverex.smart.home.sdk.api.IThingHomeSceneManager;
import com.calverex.smart.home.sdk.api.IThingZigBeeConfigLocalSceneCallback;
import com.calverex.smart.home.sdk.bean.scene.LocalSceneBean;
import com.calverex.smart.home.sdk.bean.scene.SceneBean;
import com.calverex.smart.home.sdk.bean.scene.SceneTask;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.scene.api.ISceneService;
import com.calverex.smart.scene.api.IThingNewScenePlugin;
import com.calverex.smart.scene.model.NormalScene;
import com.calverex.smart.sdk.api.IResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The older scene API's home manager. Scenes go through the scene service and come back converted
 * (CovertCompatUtil) and kept in SceneStore; sorting and the local scenes bound to a device's
 * switch go through SceneLinkageApi, and a local scene listed is kept as pending, so running it
 * goes to its gateway; Zigbee local-scene tasks run through SceneTaskDispatcher.
 */
public class ThingHomeSceneManager implements IThingHomeSceneManager {

    /**
     * Owns the SceneLinkageApi requests, so onDestroy can cancel those still running.
     */
    private final SceneSession session = new SceneSession();
    /**
     * Volatile so that configZigBeeLocalScene and onDestroy see the latest dispatcher; only the
     * most recent one is kept.
     */
    private volatile SceneTaskDispatcher dispatcher;

    /**
     * Looked up through PluginManager on each call, not cached.
     */
    private static ISceneService sceneService() {
        return PluginManager.service(IThingNewScenePlugin.class).sceneServiceInstance();
    }

    @Override
    public void getSceneList(long homeId, final IThingResultCallback<List<SceneBean>> callback) {
        sceneService().baseService().getSimpleSceneAll(homeId, new com.calverex.smart.scene.api.IResultCallback<List<NormalScene>>() {
            @Override
            public void onSuccess(List<NormalScene> result) {
                // A null conversion leaves SceneStore untouched, yet the callback still gets null.
                List<SceneBean> scenes = CovertCompatUtil.normalSceneListToSceneBeanList(result);
                if (scenes != null) {
                    // The whole list replaces the stored scenes, then each scene is also indexed
                    // one by one.
                    SceneStore.getInstance().setScenes(scenes);
                    for (SceneBean scene : scenes) {
                        SceneStore.getInstance().indexScene(scene);
                    }
                }
                callback.onSuccess(scenes);
            }

            @Override
            public void onError(String code, String error) {
                callback.onError(code, error);
            }
        });
    }

    @Override
    public void getSceneDetail(long homeId, String sceneId, IThingResultCallback<SceneBean> callback) {
        sceneService().baseService().getSceneDetail(homeId, sceneId, cached(callback));
    }

    @Override
    public void createScene(long homeId, SceneBean sceneBean, IThingResultCallback<SceneBean> callback) {
        sceneService().baseService().saveScene(homeId, CovertCompatUtil.sceneBeanToNormalScene(sceneBean, true), cached(callback));
    }

    /**
     * Shared by detail and create: the returned scene is converted, cached in SceneStore when not
     * null, and passed on, null included.
     */
    private static com.calverex.smart.scene.api.IResultCallback<NormalScene> cached(final IThingResultCallback<SceneBean> callback) {
        return new com.calverex.smart.scene.api.IResultCallback<NormalScene>() {
            @Override
            public void onSuccess(NormalScene result) {
                SceneBean scene = CovertCompatUtil.normalSceneToSceneBean(result, false);
                if (scene != null) {
                    SceneStore.getInstance().cacheScene(scene);
                }
                callback.onSuccess(scene);
            }

            @Override
            public void onError(String code, String error) {
                callback.onError(code, error);
            }
        };
    }

    @Override
    public void sortSceneList(long homeId, List<String> sceneIds, IResultCallback callback) {
        session.api().sortRules(homeId, sceneIds, done(callback));
    }

    @Override
    public void getLocalSceneList(String devId, final IThingResultCallback<List<LocalSceneBean>> callback) {
        session.api().listRulesByDevice(devId, new Business.ResultListener<ArrayList<LocalSceneResBean>>() {
            @Override
            public void onFailure(BusinessResponse response, ArrayList<LocalSceneResBean> result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, ArrayList<LocalSceneResBean> result, String apiName) {
                // A null result is treated as an empty list, so setLocalScenes then receives an
                // empty list.
                List<LocalSceneBean> scenes = LocalSceneConverter.toLocalSceneList(result == null ? new ArrayList<>() : result);
                SceneStore.getInstance().setLocalScenes(new ArrayList<SceneBean>(scenes));
                for (LocalSceneBean scene : scenes) {
                    // Each listed local scene is also registered as pending in SceneStore.
                    SceneStore.getInstance().addPendingScene(scene);
                }
                callback.onSuccess(scenes);
            }
        });
    }

    @Override
    public void bindLocalScene(String devId, long dpId, String gwId, String localSid, String sceneId, IResultCallback callback) {
        session.api().saveRuleBinding(devId, dpId, gwId, localSid, sceneId, done(callback));
    }

    @Override
    public void unbindLocalScene(String devId, long dpId, IResultCallback callback) {
        session.api().removeRuleBinding(devId, dpId, done(callback));
    }

    @Override
    public void configZigBeeLocalScene(List<SceneTask> tasks, IThingZigBeeConfigLocalSceneCallback callback) {
        SceneTaskDispatcher old = dispatcher;
        if (old != null) {
            // A run still going is stopped before the new tasks start; its callback is not told
            // here.
            old.stop();
        }
        dispatcher = new SceneTaskDispatcher(tasks);
        dispatcher.start(callback);
    }

    /**
     * The Boolean result is ignored: any successful response counts as success, and failures pass
     * on the response's code and message.
     */
    private static Business.ResultListener<Boolean> done(final IResultCallback callback) {
        return new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse response, Boolean result, String apiName) {
                callback.onError(response.getErrorCode(), response.getErrorMsg());
            }

            @Override
            public void onSuccess(BusinessResponse response, Boolean result, String apiName) {
                callback.onSuccess();
            }
        };
    }

    @Override
    public void onDestroy() {
        session.onDestroy();
        // Stops any Zigbee task run as well as cancelling the session's pending requests.
        SceneTaskDispatcher old = dispatcher;
        if (old != null) {
            old.stop();
        }
    }
}
