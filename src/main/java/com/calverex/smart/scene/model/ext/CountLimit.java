/*
 * Holds scene and automation counts alongside their limits as four plain ints, each zero until
 * set. No method compares a count with its limit, so any check that a limit has been reached is
 * left to the caller.
 */
package com.calverex.smart.scene.model.ext;

import java.io.Serializable;

public class CountLimit implements Serializable {

    private int automationCount;
    private int automationLimit;
    private int sceneCount;
    private int sceneLimit;

    public int getAutomationCount() {
        return automationCount;
    }

    public int getAutomationLimit() {
        return automationLimit;
    }

    public int getSceneCount() {
        return sceneCount;
    }

    public int getSceneLimit() {
        return sceneLimit;
    }

    public void setAutomationCount(int automationCount) {
        this.automationCount = automationCount;
    }

    public void setAutomationLimit(int automationLimit) {
        this.automationLimit = automationLimit;
    }

    public void setSceneCount(int sceneCount) {
        this.sceneCount = sceneCount;
    }

    public void setSceneLimit(int sceneLimit) {
        this.sceneLimit = sceneLimit;
    }
}
