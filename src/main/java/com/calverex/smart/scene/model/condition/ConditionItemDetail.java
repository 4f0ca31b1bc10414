/*
 * Holds one condition entry as a plain bean: ids, names, a type code, operators, a value range
 * kept both as display text and as nested lists, a per-key map of StructElement entries, and
 * nested ConditionOuterProperty and ConditionExtraInfo objects. Every getter returns its field as
 * stored and every setter replaces it, with no checks or copying. ConditionItemList groups these
 * entries into three lists.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ConditionItemDetail implements Serializable {
    private String entitySubId;
    private String operators;
    private String valueRangeDisplay;
    private String entityName;
    private String jumpUrl;
    /**
     * Primitive fields read 0 until set, so an entry with no type or id assigned cannot be told
     * apart from one given 0 explicitly.
     */
    private int entityType;
    private long id;
    private List<NewMCGroup> mcGroups;
    private String newIcon;
    private ConditionExtraInfo condCalExtraInfo;
    private String name;
    /**
     * Each inner list is an untyped row whose elements can be any Object, so callers must check
     * types before casting.
     */
    private List<List<Object>> valueRangeJson;
    private ConditionOuterProperty property;
    /**
     * Keyed by a String; each StructElement carries its own name, operators and a range of the
     * same List<List<Object>> shape as valueRangeJson.
     */
    private Map<String, StructElement> structElementJson;
    private String entityId;

    public ConditionExtraInfo getCondCalExtraInfo() {
        return condCalExtraInfo;
    }

    public String getEntityId() {
        return entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntitySubId() {
        return entitySubId;
    }

    public int getEntityType() {
        return entityType;
    }

    public long getId() {
        return id;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public List<NewMCGroup> getMcGroups() {
        return mcGroups;
    }

    public String getName() {
        return name;
    }

    public String getNewIcon() {
        return newIcon;
    }

    public String getOperators() {
        return operators;
    }

    public ConditionOuterProperty getProperty() {
        return property;
    }

    public Map<String, StructElement> getStructElementJson() {
        return structElementJson;
    }

    public String getValueRangeDisplay() {
        return valueRangeDisplay;
    }

    public List<List<Object>> getValueRangeJson() {
        return valueRangeJson;
    }

    public void setCondCalExtraInfo(ConditionExtraInfo condCalExtraInfo) {
        this.condCalExtraInfo = condCalExtraInfo;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEntitySubId(String entitySubId) {
        this.entitySubId = entitySubId;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through getMcGroups.
     */
    public void setMcGroups(List<NewMCGroup> mcGroups) {
        this.mcGroups = mcGroups;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNewIcon(String newIcon) {
        this.newIcon = newIcon;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public void setProperty(ConditionOuterProperty property) {
        this.property = property;
    }

    public void setStructElementJson(Map<String, StructElement> structElementJson) {
        this.structElementJson = structElementJson;
    }

    public void setValueRangeDisplay(String valueRangeDisplay) {
        this.valueRangeDisplay = valueRangeDisplay;
    }

    /**
     * Keeps the given nested lists by reference; neither the outer nor the inner lists are copied.
     */
    public void setValueRangeJson(List<List<Object>> valueRangeJson) {
        this.valueRangeJson = valueRangeJson;
    }
}
