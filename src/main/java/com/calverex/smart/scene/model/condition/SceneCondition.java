/*
 * Wraps a ConditionBase from the scopes core library and a SceneConditionExtBean, so that one
 * object exposes both as flat properties. Accessors for id, condType, the entity fields, expr and
 * extraInfo read and write the condition object returned by the inherited getCondition(). The
 * icon, name, display and product accessors forward to the ext bean instead. The ext bean is
 * created once per instance, is final, and is the same object scopesExtBean() returns, so a write
 * through either path is visible through the other.
 */
package com.calverex.smart.scene.model.condition;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.scene.core.bean.ConditionBase;
import com.calverex.scene.core.bean.ScopesCondition;

import java.io.Serializable;
import java.util.List;

/**
 * Tells fastjson to skip the condition property when serializing and to turn off
 * circular-reference detection. Repeated objects are therefore written out in full rather than as
 * $ref pointers.
 */
@JSONType(ignores = {"condition"}, serialzeFeatures = SerializerFeature.DisableCircularReferenceDetect)
public class SceneCondition extends ScopesCondition<SceneConditionExtBean> implements Serializable {

    private final SceneConditionExtBean mExt;

    // Hands the superclass a fresh ConditionBase instead of requiring one from the caller.
    public SceneCondition() {
        super(new ConditionBase());
        mExt = new SceneConditionExtBean();
    }

    public SceneCondition(ConditionBase base) {
        super(base);
        mExt = new SceneConditionExtBean();
    }

    @Override
    public SceneConditionExtBean scopesExtBean() {
        return mExt;
    }

    public Integer getCondType() {
        return getCondition().condType();
    }

    public String getDefaultIconUrl() {
        return mExt.getDefaultIconUrl();
    }

    public String getDeleteDevIcon() {
        return mExt.getDeleteDevIcon();
    }

    public String getEntityId() {
        return getCondition().entityId();
    }

    public String getEntityName() {
        return mExt.getEntityName();
    }

    public String getEntityNameV2() {
        return mExt.getEntityNameV2();
    }

    public String getEntitySubIds() {
        return getCondition().entitySubIds();
    }

    public int getEntityType() {
        return getCondition().entityType();
    }

    public List<Object> getExpr() {
        return getCondition().expr();
    }

    public String getExprDisplay() {
        return mExt.getExprDisplay();
    }

    // Converts the condition's extra-info map through ConditionExtraInfo.createFromMap on each
    // call rather than keeping a typed copy. setExtraInfo goes the other way with transferToMap,
    // so use setExtraInfo to write a changed value back.
    public ConditionExtraInfo getExtraInfo() {
        return ConditionExtraInfo.createFromMap(getCondition().extraInfo());
    }

    public String getIconUrl() {
        return mExt.getIconUrl();
    }

    public String getId() {
        return getCondition().id();
    }

    public String getProductId() {
        return mExt.getProductId();
    }

    public String getProductPic() {
        return mExt.getProductPic();
    }

    public boolean isDevDelMark() {
        return mExt.isDevDelMark();
    }

    public void setCondType(Integer integer) {
        getCondition().setCondType(integer);
    }

    public void setDefaultIconUrl(String s) {
        mExt.setDefaultIconUrl(s);
    }

    public void setDeleteDevIcon(String s) {
        mExt.setDeleteDevIcon(s);
    }

    public void setDevDelMark(boolean z) {
        mExt.setDevDelMark(z);
    }

    public void setEntityId(String s) {
        getCondition().setEntityId(s);
    }

    public void setEntityName(String s) {
        mExt.setEntityName(s);
    }

    public void setEntityNameV2(String s) {
        mExt.setEntityNameV2(s);
    }

    public void setEntitySubIds(String s) {
        getCondition().setEntitySubIds(s);
    }

    public void setEntityType(int i) {
        getCondition().setEntityType(i);
    }

    public void setExpr(List<Object> list) {
        getCondition().setExpr(list);
    }

    public void setExprDisplay(String s) {
        mExt.setExprDisplay(s);
    }

    public void setExtraInfo(ConditionExtraInfo conditionExtraInfo) {
        getCondition().setExtraInfo(ConditionExtraInfo.transferToMap(conditionExtraInfo));
    }

    public void setIconUrl(String s) {
        mExt.setIconUrl(s);
    }

    public void setId(String s) {
        getCondition().setId(s);
    }

    public void setProductId(String s) {
        mExt.setProductId(s);
    }

    public void setProductPic(String s) {
        mExt.setProductPic(s);
    }
}
