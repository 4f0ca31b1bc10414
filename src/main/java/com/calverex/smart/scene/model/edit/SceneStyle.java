/*
 * Carries three lists of strings for a scene's cover colours, icons and pictures; each list is
 * stored and returned by reference and stays null until its setter is called.
 */
package com.calverex.smart.scene.model.edit;

import java.io.Serializable;
import java.util.List;

/**
 *  场景样式
 */
public class SceneStyle implements Serializable {
    private List<String> coverColors;
    private List<String> coverIconList;
    private List<String> coverPics;

    public List<String> getCoverColors() {
        return this.coverColors;
    }

    public List<String> getCoverIconList() {
        return this.coverIconList;
    }

    public List<String> getCoverPics() {
        return this.coverPics;
    }

    public void setCoverColors(List<String> coverColors) {
        this.coverColors = coverColors;
    }

    public void setCoverIconList(List<String> coverIconList) {
        this.coverIconList = coverIconList;
    }

    public void setCoverPics(List<String> coverPics) {
        this.coverPics = coverPics;
    }
}
