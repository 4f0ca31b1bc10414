/*
 * Holds one recommended rule as plain mutable fields, each with a getter and setter, so a
 * serializer or caller fills it field by field. Its one derived value, sceneType, is worked out
 * from ruleGenre on each call rather than stored, so a new ruleGenre changes it at once. The
 * condition and action lists are kept as the very list objects passed in, with no copy or null
 * check.
 */
package com.calverex.smart.scene.model;

import com.calverex.smart.scene.model.action.SceneAction;
import com.calverex.smart.scene.model.condition.SceneCondition;
import com.calverex.smart.scene.model.constant.SceneType;

import java.io.Serializable;
import java.util.List;

/**
 * A scene the cloud recommends: a rule with its conditions and actions, and how it is recommended
 * (description, coefficient, how many use it).
 */
public class RecommendScene implements Serializable {
    private long id;
    private String name;
    /**
     * An int rather than a boolean, so any number can be stored; this class checks no range.
     */
    private int enabled;
    private String background;
    private boolean stickyOnTop;
    private List<SceneCondition> conditions;
    private List<SceneAction> actions;
    private int matchType;
    /**
     * Boxed so it can be absent; sceneType relies on that, and a caller unboxing getRuleGenre must
     * expect null.
     */
    private Integer ruleGenre;
    private String coverIcon;
    private String displayColor;
    private String recomDescription;
    /**
     * Stays 0.0 until set, as hotCount stays 0.
     */
    private double recomCoefficient;
    private int hotCount;

    /** The rule genre as a scene type; null when the genre is unset or unknown. */
    public SceneType sceneType() {
        // Matches by value: 1 gives SCENE_TYPE_MANUAL and 2 gives SCENE_TYPE_AUTOMATION, while
        // null or 3 match no entry and give null, with no unboxing error.
        return SceneType.getByValue(ruleGenre);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getEnabled() {
        return enabled;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public boolean isStickyOnTop() {
        return stickyOnTop;
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        this.stickyOnTop = stickyOnTop;
    }

    public List<SceneCondition> getConditions() {
        return conditions;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getConditions;
     * setActions works the same way.
     */
    public void setConditions(List<SceneCondition> conditions) {
        this.conditions = conditions;
    }

    public List<SceneAction> getActions() {
        return actions;
    }

    public void setActions(List<SceneAction> actions) {
        this.actions = actions;
    }

    public int getMatchType() {
        return matchType;
    }

    public void setMatchType(int matchType) {
        this.matchType = matchType;
    }

    public Integer getRuleGenre() {
        return ruleGenre;
    }

    public void setRuleGenre(Integer ruleGenre) {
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
}
