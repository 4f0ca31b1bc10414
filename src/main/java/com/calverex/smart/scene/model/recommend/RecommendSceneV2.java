/*
 * Describes one recommended scene template: its id, code and name, description, rule genre, cover
 * colour, room-filtering flag and icon lists. Besides the plain accessors, it derives three
 * values: a display colour with a '#' prefix and a default, the first rule icon, and the SceneType
 * matching the numeric rule genre. SectionRecommendSceneV2 groups these templates into sections.
 */
package com.calverex.smart.scene.model.recommend;

import android.text.TextUtils;

import com.calverex.smart.scene.model.constant.SceneType;

import java.io.Serializable;
import java.util.List;

public class RecommendSceneV2 implements Serializable {

    /**
     * Six hex digits without a leading '#'. getColor adds the prefix, so this constant must stay
     * unprefixed.
     */
    public static final String defaultCoverColor = "63A993";

    private List<String> actionIcons;
    private List<String> conditionIcons;
    private String description;
    private String displayColor;
    private boolean filterRoom;
    private long id;
    private int ruleGenre;
    private List<String> ruleIcon;
    private String templateCode;
    private String templateName;

    public List<String> getActionIcons() {
        return actionIcons;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so either one yields "#63A993", while "FF8800"
     * yields "#FF8800". A stored value that already begins with '#' gains a second one.
     */
    public String getColor() {
        return "#" + (TextUtils.isEmpty(displayColor) ? defaultCoverColor : displayColor);
    }

    public List<String> getConditionIcons() {
        return conditionIcons;
    }

    public String getDescription() {
        return description;
    }

    public String getDisplayColor() {
        return displayColor;
    }

    /**
     * Returns the first entry of ruleIcon, or null when the list is null or empty, so callers
     * don't need to check the list themselves.
     */
    public String getIcon() {
        return ruleIcon == null || ruleIcon.isEmpty() ? null : ruleIcon.get(0);
    }

    public long getId() {
        return id;
    }

    public int getRuleGenre() {
        return ruleGenre;
    }

    public List<String> getRuleIcon() {
        return ruleIcon;
    }

    public String getTemplateCode() {
        return templateCode;
    }

    public String getTemplateName() {
        return templateName;
    }

    public boolean isFilterRoom() {
        return filterRoom;
    }

    /**
     * Maps ruleGenre to SceneType through SceneType.getByValue on each call. It has no get prefix,
     * so it does not pair with setRuleGenre as a bean property.
     */
    public SceneType sceneType() {
        return SceneType.getByValue(ruleGenre);
    }

    public void setActionIcons(List<String> actionIcons) {
        this.actionIcons = actionIcons;
    }

    public void setConditionIcons(List<String> conditionIcons) {
        this.conditionIcons = conditionIcons;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayColor(String displayColor) {
        this.displayColor = displayColor;
    }

    public void setFilterRoom(boolean filterRoom) {
        this.filterRoom = filterRoom;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setRuleGenre(int ruleGenre) {
        this.ruleGenre = ruleGenre;
    }

    public void setRuleIcon(List<String> ruleIcon) {
        this.ruleIcon = ruleIcon;
    }

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }
}
