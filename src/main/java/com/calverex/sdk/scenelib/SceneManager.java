/*
 * Adapts a home-scene interface onto a scene service obtained from a plugin registry, turning that
 * service's typed callbacks into calls on the caller's listener. One shared instance holds the
 * current scene id, and every getInstance call retargets it, so deleteScene, deleteSceneWithHomeId
 * and executeScene act on whichever id was set last. The enable and disable methods take their own
 * id and ignore the stored one. onDestroy releases the session and service and clears the shared
 * instance, so the next getInstance builds a fresh one.
 */
package com.calverex.sdk.scenelib;

import com.calverex.sdk.core.PluginManager;
import com.calverex.sdk.scene.utils.CovertCompatUtil;
import com.calverex.smart.home.sdk.api.IThingHomeScene;
import com.calverex.smart.home.sdk.bean.scene.SceneBean;
import com.calverex.smart.home.sdk.callback.IThingResultCallback;
import com.calverex.smart.scene.api.ISceneService;
import com.calverex.smart.scene.api.IThingNewScenePlugin;
import com.calverex.smart.scene.model.NormalScene;
import com.calverex.smart.sdk.api.IResultCallback;

public class SceneManager implements IThingHomeScene {

    /**
     * Overwritten by every getInstance call, so code holding a reference sees the id from the most
     * recent call, not the one it asked for.
     */
    private String sceneId;
    private SceneSession session;
    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile SceneManager instance;
    private ISceneService sceneService;

    SceneManager(String id) {
        sceneId = id;
        session = new SceneSession();
        // Looked up once per instance and released in onDestroy.
        sceneService = PluginManager.service(IThingNewScenePlugin.class).sceneServiceInstance();
    }

    // One shared instance; each call points it at the given scene id.
    public static SceneManager getInstance(String id) {
        // The second check inside the lock covers a race: if threads A and B both see null, A
        // builds the instance for "s1", then B enters the lock, finds it set and only retargets it
        // to "s2".
        if (instance == null) {
            synchronized (SceneManager.class) {
                if (instance == null) {
                    instance = new SceneManager(id);
                } else {
                    instance.setSceneId(id);
                }
            }
        } else {
            instance.setSceneId(id);
        }
        return instance;
    }

    private void setSceneId(String id) {
        sceneId = id;
    }

    @Override
    public void deleteScene(final IResultCallback listener) {
        // The Boolean the service returns is dropped; the listener only learns success or failure,
        // and with a null listener the outcome is discarded.
        sceneService.baseService().deleteScene(sceneId, new com.calverex.smart.scene.api.IResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }
        });
    }

    @Override
    public void deleteSceneWithHomeId(Long homeId, final IResultCallback listener) {
        // Sends the given home id together with the stored scene id.
        sceneService.baseService().deleteSceneWithHomeId(homeId, sceneId, new com.calverex.smart.scene.api.IResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onError(code, error);
                }

            }
        });
    }

    @Override
    public void disableScene(String sceneId, final IResultCallback listener) {
        // The parameter shadows the field, so the stored scene id plays no part here or in
        // enableScene and enableSceneWithTime.
        sceneService.baseService().disableAutomation(sceneId, new com.calverex.smart.scene.api.IResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }
        });
    }

    @Override
    public void enableScene(String sceneId, final IResultCallback listener) {
        sceneService.baseService().enableAutomation(sceneId, new com.calverex.smart.scene.api.IResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }
        });
    }

    @Override
    public void enableSceneWithTime(String sceneId, int time, final IResultCallback listener) {
        sceneService.baseService().enableAutomationWithTime(sceneId, time, new com.calverex.smart.scene.api.IResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                if (listener != null) {
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }
        });
    }

    @Override
    public void executeScene(final IResultCallback callback) {
        // Without a stored scene bean the scene is run on the cloud by its id.
        SceneBean pendingScene = SceneStore.getInstance().getPendingScene(sceneId);
        if (pendingScene == null) {
            // The callback goes to the service as is, with no wrapper or null check here.
            sceneService.executeService().executeSceneOnCloud(sceneId, callback);
            return;
        }
        // The stored bean is converted with the flag set to true before it is executed locally.
        sceneService.executeService().executeScene(CovertCompatUtil.sceneBeanToNormalScene(pendingScene, true), callback);
    }

    @Override
    public void modifyScene(SceneBean sceneBean, final IThingResultCallback<SceneBean> listener) {
        // The scene id comes from sceneBean rather than the stored field, and sceneBean must be
        // non-null because getId is called on it at once. The reply is converted back with the
        // flag false, unlike the outgoing conversion.
        sceneService.baseService().modifyScene(null, sceneBean.getId(), CovertCompatUtil.sceneBeanToNormalScene(sceneBean, true), new com.calverex.smart.scene.api.IResultCallback<NormalScene>() {
            @Override
            public void onSuccess(NormalScene result) {
                if (listener != null) {
                    listener.onSuccess(CovertCompatUtil.normalSceneToSceneBean(result, false));
                }
            }

            @Override
            public void onError(String code, String error) {
                if (listener != null) {
                    listener.onError(code, error);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // The null check lets onDestroy run more than once without touching the released session
        // again.
        if (session != null) {
            session.onDestroy();
            session = null;
        }
        // Clearing the shared reference makes the next getInstance construct a new manager with a
        // fresh session and service.
        instance = null;
        // The service field is not cleared, so it is released again on each later onDestroy call.
        sceneService.onDestroy();
    }
}
