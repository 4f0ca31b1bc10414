package com.calverex.sdk.scenelib;

/**
 * The cloud requests one holder of the older scene API makes; onDestroy cancels those still
 * running, and their listeners no longer hear back.
 */
public class SceneSession {

    /**
     * One linkage API per session, so onDestroy cancels only the requests this holder made.
     */
    private final SceneLinkageApi api = new SceneLinkageApi();

    public SceneLinkageApi api() {
        return api;
    }

    public void onDestroy() {
        api.onDestroy();
    }
}
