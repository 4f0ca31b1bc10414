/*
 * Holds one scene's settings and content as plain fields. Getters and setters read and write them
 * directly with no checks, and lists are kept by reference. LocalSceneBean extends this class,
 * adding a device id, data point id and local id, and inherits its Serializable contract.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;

/**
 * A scene in the home SDK's older model: a manual scene or an automation, with its conditions, preconditions and actions (tasks). gwId names the gateway of a local scene.
 */
public class SceneBean implements Serializable {
    /**
     * Null until set. Because equals is not overridden, two beans with the same id are still
     * different objects to sets and maps, unlike RoomBean.
     */
    private String id;
    private String name;
    /**
     * False until set, so a newly built scene reads as disabled.
     */
    private boolean enabled;
    /**
     * False until set, like every boolean here.
     */
    private boolean stickyOnTop;
    private String background;
    /**
     * conditions and actions are separate lists of SceneCondition and SceneTask. Either may be
     * null, and an empty list is not turned into null or back.
     */
    private List<SceneCondition> conditions;
    private List<SceneTask> actions;
    /**
     * Zero until set; this class does not use it to combine conditions itself.
     */
    private int matchType;
    private boolean boundForPanel;
    /**
     * Each PreCondition wraps one PreConditionExpr, and the list is stored as given.
     */
    private List<PreCondition> preConditions;
    /**
     * localLinkage, newLocalScene and the two panel flags are independent booleans; setting one
     * never changes another.
     */
    private boolean localLinkage;
    /**
     * linkageType, ruleGenre, panelType and outOfWork are ints that stay zero until set, so zero
     * and never-set look the same.
     */
    private int linkageType;
    private boolean newLocalScene;
    private int ruleGenre;
    /**
     * coverIcon and displayColor are plain strings, with no check here that they match any
     * SceneAppearance choice.
     */
    private String coverIcon;
    private String displayColor;
    /**
     * A long that stays zero until set; no unit or conversion is applied here.
     */
    private long disableTime;
    private boolean boundForWiFiPanel;
    private int panelType;
    /**
     * Only stored; nothing in this class sets it on its own.
     */
    private boolean cached;
    private String arrowIconUrl;
    private int outOfWork;
    private String recomDescription;
    /**
     * A double that stays zero until set. Nothing here compares or sorts scenes by it or by
     * hotCount.
     */
    private double recomCoefficient;
    private int hotCount;
    /**
     * Null until set. LocalSceneBean inherits it alongside its own devId.
     */
    private String gwId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isStickyOnTop() {
        return stickyOnTop;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public List<SceneCondition> getConditions() {
        return conditions;
    }

    public void setConditions(List<SceneCondition> conditions) {
        this.conditions = conditions;
    }

    public List<SceneTask> getActions() {
        return actions;
    }

    public void setActions(List<SceneTask> actions) {
        this.actions = actions;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public boolean isBoundForPanel() {
        return boundForPanel;
    }

    public void setBoundForPanel(boolean boundForPanel) {
        this.boundForPanel = boundForPanel;
    }

    public List<PreCondition> getPreConditions() {
        return preConditions;
    }

    public void setPreConditions(List<PreCondition> preConditions) {
        this.preConditions = preConditions;
    }

    public boolean isLocalLinkage() {
        return localLinkage;
    }

    public void setLocalLinkage(boolean localLinkage) {
        this.localLinkage = localLinkage;
    }

    public int getLinkageType() {
        return linkageType;
    }

    public void setLinkageType(int linkageType) {
        this.linkageType = linkageType;
    }

    public boolean isNewLocalScene() {
        return newLocalScene;
    }

    public void setNewLocalScene(boolean newLocalScene) {
        this.newLocalScene = newLocalScene;
    }

    public int getRuleGenre() {
        return ruleGenre;
    }

    public void setRuleGenre(int ruleGenre) {
        this.ruleGenre = ruleGenre;
    }

    public String getCoverIcon() {
        return coverIcon;
    }

    public void setCoverIcon(String coverIcon) {
        this.coverIcon = coverIcon;
    }

    public String getDisplayColor() {
        return displayColor;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }

    public long getDisableTime() {
        return disableTime;
    }

    public void setDisableTime(long disableTime) {
        this.disableTime = disableTime;
    }

    public boolean isBoundForWiFiPanel() {
        return boundForWiFiPanel;
    }

    public void setBoundForWiFiPanel(boolean boundForWiFiPanel) {
        this.boundForWiFiPanel = boundForWiFiPanel;
    }

    public int getPanelType() {
        return panelType;
    }

    public void setPanelType(int panelType) {
        this.panelType = panelType;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    public String getArrowIconUrl() {
        return arrowIconUrl;
    }

    public void setArrowIconUrl(String arrowIconUrl) {
        this.arrowIconUrl = arrowIconUrl;
    }

    public int getOutOfWork() {
        return outOfWork;
    }

    public void setOutOfWork(int outOfWork) {
        this.outOfWork = outOfWork;
    }

    public String getRecomDescription() {
        return recomDescription;
    }

    public void setRecomDescription(String recomDescription) {
        this.recomDescription = recomDescription;
    }

    public double getRecomCoefficient() {
        return recomCoefficient;
    }

    public void setRecomCoefficient(double recomCoefficient) {
        this.recomCoefficient = recomCoefficient;
    }

    public int getHotCount() {
        return hotCount;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    public String getGwId() {
        return gwId;
    }

    public void setGwId(String gwId) {
        this.gwId = gwId;
    }
}
