/*
 * Process-wide store of scenes: two lists, scenes and local scenes, replaced as a whole, and three
 * maps keyed by scene id for an index, a cache and pending scenes. Callers reach the single
 * instance through the nested holder and add, look up and remove entries through it.
 */
package com.calverex.sdk.scenelib;

import com.calverex.smart.home.sdk.bean.scene.SceneBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SceneStore {

    private List<SceneBean> scenes = new ArrayList<>();
    private List<SceneBean> localScenes = new ArrayList<>();
    private Map<String, SceneBean> sceneIndex = new HashMap<>();
    private Map<String, SceneBean> sceneCache = new HashMap<>();
    private Map<String, SceneBean> pendingScenes = new HashMap<>();

    public static SceneStore getInstance() {
        return SceneStore.InstanceHolder.getInstance();
    }

    public void cacheScene(SceneBean scene) {
        // Keyed by getId(); a second scene with the same id replaces the first.
        sceneCache.put(scene.getId(), scene);
    }

    public void removeCachedScene(String sceneId) {
        sceneCache.remove(sceneId);
    }

    public void setLocalScenes(List<SceneBean> localScenes) {
        // Entries are copied into the existing list, so the caller's list is not kept, and a list
        // returned earlier by getLocalScenes shows the new contents.
        this.localScenes.clear();
        this.localScenes.addAll(localScenes);
    }

    public List<SceneBean> getLocalScenes() {
        // Returns the live list, not a copy, so changes made by the caller alter the store.
        return localScenes;
    }

    public void removeSceneById(String sceneId) {
        sceneIndex.remove(sceneId);
    }

    public void indexScene(SceneBean scene) {
        sceneIndex.put(scene.getId(), scene);
    }

    public SceneBean getCachedScene(String sceneId) {
        return sceneCache.get(sceneId);
    }

    public void clearAll() {
        // sceneCache is not cleared here, so cached scenes remain after clearAll.
        scenes.clear();
        pendingScenes.clear();
        localScenes.clear();
        sceneIndex.clear();
    }

    public void removePendingScene(String sceneId) {
        if (pendingScenes.containsKey(sceneId)) {
            pendingScenes.remove(sceneId);
        }
    }

    public Map<String, SceneBean> getSceneCache() {
        return sceneCache;
    }

    public SceneBean getSceneById(String sceneId) {
        return sceneIndex.get(sceneId);
    }

    public List<SceneBean> getScenes() {
        return scenes;
    }

    public Map<String, SceneBean> getSceneIndex() {
        return sceneIndex;
    }

    public void setScenes(List<SceneBean> scenes) {
        this.scenes.clear();
        this.scenes.addAll(scenes);
    }

    public void addPendingScene(SceneBean scene) {
        pendingScenes.put(scene.getId(), scene);
    }

    public SceneBean getPendingScene(String sceneId) {
        return pendingScenes.get(sceneId);
    }

    public static class InstanceHolder {
        /**
         * Built when the holder class is first initialised, which the JVM does once, so every
         * getInstance call returns the same store.
         */
        private static final SceneStore instance = new SceneStore();

        private InstanceHolder() {}

        public static SceneStore getInstance() {
            return instance;
        }
    }
}
