package com.calverex.smart.scene.api.service;

/**
 * Hears the cloud's scene changes (MQTT protocol 401), each with the scene's id.
 */
public interface SceneChangeCallback {
    /**
     * Each event carries only the scene id; the scene's details must be fetched separately.
     */
    void onAddScene(String sceneId);

    void onDeleteScene(String sceneId);

    void onUpdateScene(String sceneId);

    void onEnableScene(String sceneId);

    void onDisableScene(String sceneId);
}
