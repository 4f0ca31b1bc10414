/*
 * Adapts an ActionBase to bean-style getters and setters. The protocol fields forward to
 * getAction() on each call, while the display-only fields live in one Ext instance that
 * scopesExtBean hands to the ScopesAction base. The JSONType annotation drops the "action"
 * property, so fastjson writes the wrapped base only through the flat getters and does not also
 * nest it. Turning off circular reference detection makes fastjson write repeated objects in full
 * rather than as "$ref" pointers.
 */
package com.calverex.smart.scene.model.action;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.scene.core.bean.ActionBase;
import com.calverex.scene.core.bean.ScopesAction;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A scene's action: the protocol fields live in the wrapped ActionBase (written through), the
 * display fields in its extension bean. On the wire the base fields appear through the flat
 * getters, as for SceneCondition.
 */
@JSONType(ignores = {"action"}, serialzeFeatures = SerializerFeature.DisableCircularReferenceDetect)
public class SceneAction extends ScopesAction<SceneAction.Ext> implements Serializable {

    // Made fresh for each SceneAction and never filled from the ActionBase, so an action built
    // around an existing base starts with every display field empty or false.
    private final Ext mExt = new Ext();

    // The no-argument form gives the forwarding setters a new base to write into, which lets a
    // bean deserializer build the action before filling it.
    public SceneAction() {
        super(new ActionBase());
    }

    // Nothing from the base reaches Ext, so the display fields must be set again after wrapping.
    public SceneAction(ActionBase base) {
        super(base);
    }

    // Returns the same object on every call, so the base class and these accessors read and write
    // one shared set of display fields.
    @Override
    public Ext scopesExtBean() {
        return mExt;
    }

    public String getId() {
        return getAction().id();
    }

    public void setId(String id) {
        getAction().setId(id);
    }

    public String getActionExecutor() {
        return getAction().actionExecutor();
    }

    public void setActionExecutor(String actionExecutor) {
        getAction().setActionExecutor(actionExecutor);
    }

    public String getActionStrategy() {
        return getAction().actionStrategy();
    }

    public void setActionStrategy(String actionStrategy) {
        getAction().setActionStrategy(actionStrategy);
    }

    public String getEntityId() {
        return getAction().entityId();
    }

    public void setEntityId(String entityId) {
        getAction().setEntityId(entityId);
    }

    public Map<String, Object> getExecutorProperty() {
        return getAction().executorProperty();
    }

    public void setExecutorProperty(Map<String, Object> executorProperty) {
        getAction().setExecutorProperty(executorProperty);
    }

    public Map<String, Object> getExtraProperty() {
        return getAction().extraProperty();
    }

    public void setExtraProperty(Map<String, Object> extraProperty) {
        getAction().setExtraProperty(extraProperty);
    }

    // A boxed Integer, so callers must allow for null before unboxing.
    public Integer getOrderNum() {
        return getAction().orderNum();
    }

    public void setOrderNum(Integer orderNum) {
        getAction().setOrderNum(orderNum);
    }

    public String getRuleId() {
        return getAction().ruleId();
    }

    public void setRuleId(String ruleId) {
        getAction().setRuleId(ruleId);
    }

    public String getEntityName() {
        return mExt.entityName;
    }

    public void setEntityName(String entityName) {
        mExt.entityName = entityName;
    }

    public Map<String, List<String>> getActionDisplayNew() {
        return mExt.actionDisplayNew;
    }

    public void setActionDisplayNew(Map<String, List<String>> actionDisplayNew) {
        mExt.actionDisplayNew = actionDisplayNew;
    }

    public String getDevIcon() {
        return mExt.devIcon;
    }

    public void setDevIcon(String devIcon) {
        mExt.devIcon = devIcon;
    }

    // Stays false until set, as isDevDelMark does, so an action not yet filled from device data
    // reads as offline.
    public boolean isDevOnline() {
        return mExt.devOnline;
    }

    public void setDevOnline(boolean devOnline) {
        mExt.devOnline = devOnline;
    }

    public String getUiid() {
        return mExt.uiid;
    }

    public void setUiid(String uiid) {
        mExt.uiid = uiid;
    }

    public String getProductId() {
        return mExt.productId;
    }

    public void setProductId(String productId) {
        mExt.productId = productId;
    }

    public String getProductPic() {
        return mExt.productPic;
    }

    public void setProductPic(String productPic) {
        mExt.productPic = productPic;
    }

    public boolean isDevDelMark() {
        return mExt.devDelMark;
    }

    public void setDevDelMark(boolean devDelMark) {
        mExt.devDelMark = devDelMark;
    }

    public String getDeleteDevIcon() {
        return mExt.deleteDevIcon;
    }

    public void setDeleteDevIcon(String deleteDevIcon) {
        mExt.deleteDevIcon = deleteDevIcon;
    }

    public String getDefaultIconUrl() {
        return mExt.defaultIconUrl;
    }

    public void setDefaultIconUrl(String defaultIconUrl) {
        mExt.defaultIconUrl = defaultIconUrl;
    }

    // Null until set; for the batch executors that getScenarioV2BatchControlTypeArray lists, this
    // carries the controlled devices.
    public RelationGroup getRelationGroup() {
        return mExt.relationGroup;
    }

    public void setRelationGroup(RelationGroup relationGroup) {
        mExt.relationGroup = relationGroup;
    }

    /** The display fields an action carries beside its protocol fields. */
    public static class Ext implements Serializable {
        /**
         * Package-private fields; outside this package they are reached through the SceneAction
         * accessors.
         */
        String entityName;
        Map<String, List<String>> actionDisplayNew;
        String devIcon;
        boolean devOnline;
        String uiid;
        String productId;
        String productPic;
        boolean devDelMark;
        String deleteDevIcon;
        String defaultIconUrl;
        RelationGroup relationGroup;
    }

    /** The devices of a batch-control action, each a map holding its "entityId". */
    public static class RelationGroup implements Serializable {
        /**
         * Null until set; each map is read by key, so nothing here enforces the shape of an entry.
         */
        private List<Map<String, Object>> groups;

        public List<Map<String, Object>> getGroups() {
            return groups;
        }

        public void setGroups(List<Map<String, Object>> groups) {
            this.groups = groups;
        }
    }
}
