/*
 * Holds a condition source as a task to pick, either filled through the setters or copied from a
 * ConditionActionBean. It keeps only an id, a name, the entity type, the operators and the extra
 * information.
 */
package com.calverex.smart.home.sdk.bean.scene.dev;

import com.calverex.smart.home.sdk.bean.scene.ConditionActionBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionExtraInfoBean;
import java.io.Serializable;
import java.util.List;

/**
 * A condition source as a task to pick: its operators and extra information.
 */
public class TaskListBean implements Serializable {
    private long id;
    private String name;
    private int entityType;
    private List<String> operators;
    private ConditionExtraInfoBean condCalExtraInfo;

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

    public ConditionExtraInfoBean getCondCalExtraInfo() {
        return condCalExtraInfo;
    }

    public void setCondCalExtraInfo(ConditionExtraInfoBean condCalExtraInfo) {
        this.condCalExtraInfo = condCalExtraInfo;
    }

    public TaskListBean() {
    }

    /**
     * The name is taken from the source's entity name. Values are stored as the getters return
     * them, with no copy made here, and a null bean throws NullPointerException on the first call.
     */
    public TaskListBean(ConditionActionBean bean) {
        id = bean.getId();
        name = bean.getEntityName();
        entityType = bean.getEntityType();
        operators = bean.getOperators();
        condCalExtraInfo = bean.getCondCalExtraInfo();
    }
}
