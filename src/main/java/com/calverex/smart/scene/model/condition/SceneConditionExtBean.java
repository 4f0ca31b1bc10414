/*
 * Holds the display and product fields that SceneCondition keeps outside its ConditionBase: icon
 * URLs, entity names, an expression display string, a product id and picture, and a deletion mark.
 * SceneCondition creates one per instance and forwards its matching getters and setters here, so
 * this object and that wrapper always agree.
 */
package com.calverex.smart.scene.model.condition;

import java.io.Serializable;

public class SceneConditionExtBean implements Serializable {
    private String defaultIconUrl;
    private String deleteDevIcon;
    /**
     * entityName and entityNameV2 are separate fields; setting one does not touch the other.
     */
    private String entityName;
    private String entityNameV2;
    private String exprDisplay;
    private String iconUrl;
    private String productId;
    private String productPic;
    /**
     * Primitive boolean, so it reads false until setDevDelMark(true) is called; its getter is
     * isDevDelMark, following the bean naming rule for booleans.
     */
    private boolean devDelMark;

    public String getDefaultIconUrl() {
        return defaultIconUrl;
    }

    public String getDeleteDevIcon() {
        return deleteDevIcon;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntityNameV2() {
        return entityNameV2;
    }

    public String getExprDisplay() {
        return exprDisplay;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductPic() {
        return productPic;
    }

    public boolean isDevDelMark() {
        return devDelMark;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        this.defaultIconUrl = defaultIconUrl;
    }

    public void setDeleteDevIcon(String deleteDevIcon) {
        this.deleteDevIcon = deleteDevIcon;
    }

    public void setDevDelMark(boolean devDelMark) {
        this.devDelMark = devDelMark;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public void setEntityNameV2(String entityNameV2) {
        this.entityNameV2 = entityNameV2;
    }

    public void setExprDisplay(String exprDisplay) {
        this.exprDisplay = exprDisplay;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductPic(String productPic) {
        this.productPic = productPic;
    }
}
