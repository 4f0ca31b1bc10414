/*
 * Holds a condition source for the condition list. It is built either empty and filled through the
 * setters, or copied from a ConditionActionBean by the second constructor. The bean computes
 * nothing itself; that copy constructor is the only place its fields come from another object.
 */
package com.calverex.smart.home.sdk.bean.scene.condition;

import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionActionBean;
import java.io.Serializable;
import java.util.List;

/**
 * A condition source as the condition list shows it.
 */
public class ConditionListBean implements Serializable {
    private long id;
    private String entityId;
    private String entitySubId;
    private String entityName;
    private int entityType;
    private List<String> operators;
    private String newIcon;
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

    public SchemaBean getProperty() {
        return property;
    }

    public void setProperty(SchemaBean property) {
        this.property = property;
    }

    /**
     * Leaves every field at its default: id and entityType are 0, and the rest are null.
     */
    public ConditionListBean() {
    }

    /**
     * Takes eight of the source's values through its getters and stores them as returned, making
     * no copy of its own, so the operators list and the property may be shared with the source. A
     * null bean throws NullPointerException at the first getter.
     */
    public ConditionListBean(ConditionActionBean bean) {
        id = bean.getId();
        entityId = bean.getEntityId();
        entitySubId = bean.getEntitySubId();
        entityName = bean.getEntityName();
        entityType = bean.getEntityType();
        operators = bean.getOperators();
        newIcon = bean.getNewIcon();
        property = bean.getProperty();
    }
}
