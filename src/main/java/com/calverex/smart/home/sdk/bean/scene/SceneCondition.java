/*
 * Holds one condition of an older-model scene as plain state: each field is set and read through
 * its own setter and getter, with no checks, conversion or link between fields. Nothing is
 * computed here, so whatever fills the bean decides which fields are present. Unset references
 * read as null, entityType as 0 and devDelMark as false. The class is Serializable but declares no
 * serialVersionUID, so the JVM derives one from the class shape, and adding or removing a field
 * makes earlier serialized copies unreadable.
 */
package com.calverex.smart.home.sdk.bean.scene;

import java.io.Serializable;
import java.util.List;

/**
 * One condition of an older-model scene.
 */
public class SceneCondition implements Serializable {
    private String id;
    private String entitySubIds;
    private String entityId;
    private int entityType;
    private String entityName;
    /**
     * Boxed, unlike entityType, so an unset condition type reads as null rather than 0; unboxing
     * it into an int while it is null throws NullPointerException.
     */
    private Integer condType;
    private String exprDisplay;
    /**
     * Elements may be of any type, so readers must check each element's type before casting it.
     * The getter hands back this same list, so a caller's changes to it show in the bean.
     */
    private List<Object> expr;
    private String iconUrl;
    private ConditionExtraInfoBean extraInfo;
    private String productId;
    private String productPic;
    private boolean devDelMark;
    private String deleteDevIcon;
    private String defaultIconUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEntitySubIds() {
        return entitySubIds;
    }

    public void setEntitySubIds(String entitySubIds) {
        this.entitySubIds = entitySubIds;
    }

    public String getEntityId() {
        return entityId;
    }

    public void setEntityId(String entityId) {
        this.entityId = entityId;
    }

    public int getEntityType() {
        return entityType;
    }

    public void setEntityType(int entityType) {
        this.entityType = entityType;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public Integer getCondType() {
        return condType;
    }

    public void setCondType(Integer condType) {
        this.condType = condType;
    }

    public String getExprDisplay() {
        return exprDisplay;
    }

    public void setExprDisplay(String exprDisplay) {
        this.exprDisplay = exprDisplay;
    }

    public List<Object> getExpr() {
        return expr;
    }

    public void setExpr(List<Object> expr) {
        this.expr = expr;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public ConditionExtraInfoBean getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ConditionExtraInfoBean extraInfo) {
        this.extraInfo = extraInfo;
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
