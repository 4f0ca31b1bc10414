/*
 * Turns a ConditionRespBean into a picker-ready form. The copy constructor moves the shared fields
 * across and parses the raw operator string into a list. The no-argument constructor and setters
 * let a bean be built by hand.
 */
package com.calverex.smart.home.sdk.bean.scene;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.device.bean.SchemaBean;
import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * A condition source as the condition pickers show it; its operators are a list.
 */
public class ConditionActionBean implements Serializable {
    private long id;
    private String entityId;
    private String entitySubId;
    private String entityName;
    private int entityType;
    /**
     * Null when the source had no operators. Otherwise it is a parsed list or a one-element list,
     * as built by the copy constructor.
     */
    private List<String> operators;
    private String newIcon;
    private String valueRangeDisplay;
    private ConditionExtraInfoBean condCalExtraInfo;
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

    public List<String> getOperators() {
        return operators;
    }

    public void setOperators(List<String> operators) {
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

    public ConditionExtraInfoBean getCondCalExtraInfo() {
        return condCalExtraInfo;
    }

    public void setCondCalExtraInfo(ConditionExtraInfoBean condCalExtraInfo) {
        this.condCalExtraInfo = condCalExtraInfo;
    }

    public SchemaBean getProperty() {
        return property;
    }

    public void setProperty(SchemaBean property) {
        this.property = property;
    }

    /**
     * Leaves every reference field null and every number zero, ready to be filled through the
     * setters.
     */
    public ConditionActionBean() {
    }

    /** The cloud gives the operators as a JSON array, or one operator alone. */
    public ConditionActionBean(ConditionRespBean resp) {
        id = resp.getId();
        entityId = resp.getEntityId();
        entitySubId = resp.getEntitySubId();
        entityName = resp.getEntityName();
        entityType = resp.getEntityType();
        String ops = resp.getOperators();
        // A null string stays null. A string whose trimmed form begins with "[" is parsed as a
        // JSON array, so ' [">","<"]' gives [">", "<"]. Anything else, such as "==", becomes the
        // one-element list ["=="], which holds the untrimmed string and cannot be modified.
        // Malformed array text makes JSON.parseArray throw out of the constructor.
        operators = ops == null ? null : ops.trim().startsWith("[")
                ? JSON.parseArray(ops, String.class) : Collections.singletonList(ops);
        newIcon = resp.getNewIcon();
        valueRangeDisplay = resp.getValueRangeDisplay();
        // The extra-info and property objects are shared with resp, not copied, so a change made
        // through either bean shows in the other. The resp's valueRangeJson and mcGroups are not
        // carried over.
        condCalExtraInfo = resp.getCondCalExtraInfo();
        property = resp.getProperty();
    }
}
