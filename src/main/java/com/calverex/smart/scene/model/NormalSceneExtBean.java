/*
 * Holds a scene's extra attributes as plain mutable properties: each getter returns its field and
 * each setter overwrites it, with no checks, copies or derived values, so any rule about these
 * values lives in the code that fills and reads them. Unset numbers read as 0, unset booleans as
 * false, and unset strings, lists and the set as null; scenarioRule alone is a Boolean object that
 * can also be null.
 */
package com.calverex.smart.scene.model;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * The fields a NormalScene carries beside its linkage rule: display, room and device lists, panel
 * bindings and local-execution flags.
 */
public class NormalSceneExtBean implements Serializable {
    private String arrowIconUrl;
    private String background;
    /**
     * Java serialization writes the List object stored here, so it has to be Serializable itself
     * (ArrayList is) or writing the bean throws NotSerializableException; the same holds for
     * deviceIds and roomIds.
     */
    private List<String> categorys;
    private String coverIcon;
    /**
     * A Set, so a device id is held at most once, while categorys and roomIds keep order and
     * duplicates as given.
     */
    private Set<String> deviceIds;
    /**
     * A long with no unit fixed here; 0 means never set or set to 0.
     */
    private long disableTime;
    private String displayColor;
    private String gwId;
    private int linkageType;
    private int outOfWork;
    private int panelType;
    private List<String> roomIds;
    /**
     * Three states: true, false, or null when the value was never given.
     */
    private Boolean scenarioRule;
    private boolean boundForPanel;
    private boolean boundForWiFiPanel;
    private boolean fullData;
    private boolean localLinkage;
    private boolean needCleanGidSid;
    private boolean newLocalScene;
    private boolean stickyOnTop;
    private boolean validateDevice;

    public String getArrowIconUrl() {
        return arrowIconUrl;
    }

    public void setArrowIconUrl(String arrowIconUrl) {
        this.arrowIconUrl = arrowIconUrl;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this bean.
     */
    public List<String> getCategorys() {
        return categorys;
    }

    public void setCategorys(List<String> categorys) {
        this.categorys = categorys;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public Set<String> getDeviceIds() {
        return deviceIds;
    }

    /**
     * Keeps the caller's set without copying; later changes to that set show through getDeviceIds.
     */
    public void setDeviceIds(Set<String> deviceIds) {
        this.deviceIds = deviceIds;
    }

    public long getDisableTime() {
        return disableTime;
    }

    public void setDisableTime(long disableTime) {
        this.disableTime = disableTime;
    }

    public String getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }

    public int getLinkageType() {
        return linkageType;
    }

    public void setLinkageType(int linkageType) {
        this.linkageType = linkageType;
    }

    public int getOutOfWork() {
        return outOfWork;
    }

    public void setOutOfWork(int outOfWork) {
        this.outOfWork = outOfWork;
    }

    public int getPanelType() {
        return panelType;
    }

    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    public List<String> getRoomIds() {
        return roomIds;
    }

    /**
     * Stores the list as given; null is accepted and read back as null.
     */
    public void setRoomIds(List<String> roomIds) {
        this.roomIds = roomIds;
    }

    /**
     * Unboxing this into a boolean throws NullPointerException while scenarioRule is null.
     */
    public Boolean getScenarioRule() {
        return scenarioRule;
    }

    public void setScenarioRule(Boolean scenarioRule) {
        this.scenarioRule = scenarioRule;
    }

    public boolean isBoundForPanel() {
        return boundForPanel;
    }

    public void setBoundForPanel(boolean boundForPanel) {
        this.boundForPanel = boundForPanel;
    }

    public boolean isBoundForWiFiPanel() {
        return boundForWiFiPanel;
    }

    public void setBoundForWiFiPanel(boolean boundForWiFiPanel) {
        this.boundForWiFiPanel = boundForWiFiPanel;
    }

    public boolean isFullData() {
        return fullData;
    }

    public void setFullData(boolean fullData) {
        this.fullData = fullData;
    }

    public boolean isLocalLinkage() {
        return localLinkage;
    }

    public void setLocalLinkage(boolean localLinkage) {
        this.localLinkage = localLinkage;
    }

    public boolean isNeedCleanGidSid() {
        return needCleanGidSid;
    }

    public void setNeedCleanGidSid(boolean needCleanGidSid) {
        this.needCleanGidSid = needCleanGidSid;
    }

    public boolean isNewLocalScene() {
        return newLocalScene;
    }

    public void setNewLocalScene(boolean newLocalScene) {
        this.newLocalScene = newLocalScene;
    }

    public boolean isStickyOnTop() {
        return stickyOnTop;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

    public boolean isValidateDevice() {
        return validateDevice;
    }

    public void setValidateDevice(boolean validateDevice) {
        this.validateDevice = validateDevice;
    }
}
