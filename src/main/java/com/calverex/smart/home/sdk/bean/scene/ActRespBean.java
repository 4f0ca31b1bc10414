/*
 * Describes one action an entity offers: a numeric id, a name, an executor string, and the id and
 * name of the entity it belongs to. All strings start null.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;

/**
 * An action a device or group offers.
 */
public class ActRespBean implements Serializable {
    /**
     * Primitive, so an id that was never set reads as 0.
     */
    private long id;
    private String name;
    /**
     * A plain string as received. The class neither checks it nor maps it to known executors.
     */
    private String actionExecutor;
    private String entityId;
    private String entityName;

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

    public String getActionExecutor() {
        return actionExecutor;
    }

    public void setActionExecutor(String actionExecutor) {
        this.actionExecutor = actionExecutor;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }
}
