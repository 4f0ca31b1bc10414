/*
 * Carries a condition source as the cloud lists it, with operators still a raw string. The
 * ConditionActionBean constructor copies most fields and turns that string into a list, leaving
 * valueRangeJson and mcGroups behind.
 */
package com.calverex.smart.home.sdk.bean.scene;

import com.calverex.smart.android.device.bean.SchemaBean;
import java.io.Serializable;
import java.util.List;

/**
 * A condition source of a device or the environment, as the cloud lists it.
 */
public class ConditionRespBean implements Serializable {
    private long id;
    private String entityId;
    private String entitySubId;
    private String entityName;
    private int entityType;
    /**
     * Either JSON array text such as '[">","<"]' or one bare operator such as "==".
     * ConditionActionBean tells them apart by whether the trimmed string starts with "[".
     */
    private String operators;
    private String newIcon;
    private String valueRangeDisplay;
    /**
     * A list of rows, each row itself a list of untyped values, so readers must check element
     * types. FunctionDataPoint, by contrast, keeps its valueRangeJson as a raw string.
     */
    private List<List<Object>> valueRangeJson;
    private ConditionExtraInfoBean condCalExtraInfo;
    /**
     * Null when not set. An empty list and null stay distinct, since the class does not turn one
     * into the other.
     */
    private List<MCGroup> mcGroups;
    /**
     * This is the same SchemaBean reference that a ConditionActionBean built from this bean ends
     * up holding.
     */
    private SchemaBean property;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntitySubId() {
        return entitySubId;
    }

    public void setEntitySubId(String entitySubId) {
        this.entitySubId = entitySubId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public String getOperators() {
        return operators;
    }

    public void setOperators(String operators) {
        this.operators = operators;
    }

    public String getNewIcon() {
        return newIcon;
    }

    public void setNewIcon(String newIcon) {
        this.newIcon = newIcon;
    }

    public String getValueRangeDisplay() {
        return valueRangeDisplay;
    }

    public void setValueRangeDisplay(String valueRangeDisplay) {
        this.valueRangeDisplay = valueRangeDisplay;
    }

    public List<List<Object>> getValueRangeJson() {
        return valueRangeJson;
    }

    public void setValueRangeJson(List<List<Object>> valueRangeJson) {
        this.valueRangeJson = valueRangeJson;
    }

    public ConditionExtraInfoBean getCondCalExtraInfo() {
        return condCalExtraInfo;
    }

    public void setCondCalExtraInfo(ConditionExtraInfoBean condCalExtraInfo) {
        this.condCalExtraInfo = condCalExtraInfo;
    }

    public List<MCGroup> getMcGroups() {
        return mcGroups;
    }

    public void setMcGroups(List<MCGroup> mcGroups) {
        this.mcGroups = mcGroups;
    }

    public SchemaBean getProperty() {
        return property;
    }

    public void setProperty(SchemaBean property) {
        this.property = property;
    }
}
