/*
 * Holds one action of an older-model scene as plain state: which executor runs it, which entity it
 * acts on, how it is shown, and the device's icons, product and presence flags. Every field is
 * read and written as stored, with no checks or derived values. The three maps, and the values
 * inside them, are untyped past their keys, so their shape is fixed only by whatever fills them.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * One action (task) of an older-model scene.
 */
public class SceneTask implements Serializable {
    private String id;
    private String actionExecutor;
    private String entityId;
    private String entityName;
    /**
     * Each key maps to a list of strings. The getter returns this same map, so a caller's edits
     * change the task.
     */
    private Map<String, List<String>> actionDisplayNew;
    /**
     * Values are plain Object, so readers cast each one after checking its type. Java
     * serialization of the task also needs each non-null value to be serializable.
     */
    private Map<String, Object> executorProperty;
    private Map<String, Object> extraProperty;
    private String devIcon;
    /**
     * Defaults to false, so a task never given its presence reads as offline.
     */
    private boolean devOnline;
    private String uiid;
    private String productId;
    private String productPic;
    /**
     * Defaults to false. deleteDevIcon and defaultIconUrl stay null until set, and nothing here
     * chooses between the icons.
     */
    private boolean devDelMark;
    private String deleteDevIcon;
    private String defaultIconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Map<String, List<String>> getActionDisplayNew() {
        return actionDisplayNew;
    }

    public void setActionDisplayNew(Map<String, List<String>> actionDisplayNew) {
        this.actionDisplayNew = actionDisplayNew;
    }

    public Map<String, Object> getExecutorProperty() {
        return executorProperty;
    }

    public void setExecutorProperty(Map<String, Object> executorProperty) {
        this.executorProperty = executorProperty;
    }

    public Map<String, Object> getExtraProperty() {
        return extraProperty;
    }

    public void setExtraProperty(Map<String, Object> extraProperty) {
        this.extraProperty = extraProperty;
    }

    public String getDevIcon() {
        return devIcon;
    }

    public void setDevIcon(String devIcon) {
        this.devIcon = devIcon;
    }

    public boolean isDevOnline() {
        return devOnline;
    }

    public void setDevOnline(boolean devOnline) {
        this.devOnline = devOnline;
    }

    public String getUiid() {
        return uiid;
    }

    public void setUiid(String uiid) {
        this.uiid = uiid;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductPic() {
        return productPic;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }

    public boolean isDevDelMark() {
        return devDelMark;
    }

    public void setDevDelMark(boolean devDelMark) {
        this.devDelMark = devDelMark;
    }

    public String getDeleteDevIcon() {
        return deleteDevIcon;
    }

    public void setDeleteDevIcon(String deleteDevIcon) {
        this.deleteDevIcon = deleteDevIcon;
    }

    public String getDefaultIconUrl() {
        return defaultIconUrl;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
    }
}
