/*
 * Serializable result holding successTasks and failTasks as lists of
 * SceneZigbeeValidateDialogBean, plus an int type. The empty constructor leaves both lists null
 * and type at 0. The two-list constructor also leaves type at 0, and only the three-argument form
 * sets it. The class is marked @Deprecated, so the compiler warns wherever it is referenced.
 */
package com.calverex.smart.scene.model.device;

import java.io.Serializable;
import java.util.List;

@Deprecated
public class SceneValidateResultBean implements Serializable {
    List<SceneZigbeeValidateDialogBean> successTasks;

    List<SceneZigbeeValidateDialogBean> failTasks;
    int type;

    public List<SceneZigbeeValidateDialogBean> getFailTasks() {
        return failTasks;
    }

    public List<SceneZigbeeValidateDialogBean> getSuccessTasks() {
        return this.successTasks;
    }

    public int getType() {
        return this.type;
    }

    public void setFailTasks(List<SceneZigbeeValidateDialogBean> failTasks) {
        this.failTasks = failTasks;
    }

    public void setSuccessTasks(List<SceneZigbeeValidateDialogBean> successTasks) {
        this.successTasks = successTasks;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SceneValidateResultBean() {
    }

    public SceneValidateResultBean(List<SceneZigbeeValidateDialogBean> successTasks, List<SceneZigbeeValidateDialogBean> failTasks) {
        this.successTasks = successTasks;
        this.failTasks = failTasks;
    }

    public SceneValidateResultBean(List<SceneZigbeeValidateDialogBean> successTasks, List<SceneZigbeeValidateDialogBean> failTasks, int type) {
        this.successTasks = successTasks;
        this.failTasks = failTasks;
        this.type = type;
    }


}
