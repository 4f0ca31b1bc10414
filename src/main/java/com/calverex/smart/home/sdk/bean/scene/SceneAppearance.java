/*
 * Offers three lists of string choices for a scene's cover. Each list is null until set and kept
 * by reference, so the caller's later edits show through.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;

/**
 * The covers a scene may take: colours, icons and pictures.
 */
public class SceneAppearance implements Serializable {
    private List<String> coverColors;
    private List<String> coverIconList;
    /**
     * The class keeps the three lists independent and does not check that their lengths match.
     */
    private List<String> coverPics;

    public List<String> getCoverColors() {
        return coverColors;
    }

    public void setCoverColors(List<String> coverColors) {
        this.coverColors = coverColors;
    }

    public List<String> getCoverIconList() {
        return coverIconList;
    }

    public void setCoverIconList(List<String> coverIconList) {
        this.coverIconList = coverIconList;
    }

    public List<String> getCoverPics() {
        return coverPics;
    }

    public void setCoverPics(List<String> coverPics) {
        this.coverPics = coverPics;
    }
}
