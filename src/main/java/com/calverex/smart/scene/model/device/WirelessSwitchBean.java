/*
 * Holds a list of scene actions together with a flag, both set through the constructor or setters
 * and returned as given, with no copying, checks or defaults.
 */
package com.calverex.smart.scene.model.device;

import java.util.List;

public class WirelessSwitchBean {
    boolean isComplex;
    List<StandardSceneInfo> actions;

    public WirelessSwitchBean(boolean isComplex, List<StandardSceneInfo> actions) {
        this.isComplex = isComplex;
        this.actions = actions;
    }

    public List<StandardSceneInfo> getActions() {
        return actions;
    }

    public boolean isComplex() {
        return isComplex;
    }

    public void setActions(List<StandardSceneInfo> actions) {
        this.actions = actions;
    }

    public void setComplex(boolean complex) {
        isComplex = complex;
    }
}
