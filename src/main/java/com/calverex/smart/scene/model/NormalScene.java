/*
 * Scene model that keeps core rule data in the linkage rule held by its base class, and display
 * and panel data in its own extension bean mExt. Id, name, owner, match types, enabled flag, rule
 * genre and the condition, pre-condition, status-condition and action lists are forwarded to
 * getLinkageRule(). All other accessors go to mExt, which scopesExtBean also hands to the base
 * class. List getters and setters convert between the rule's interface-typed lists and this
 * class's concrete element types, copying into new lists each way. sceneType derives a scene type
 * from the rule genre and falls back to the conditions.
 */
package com.calverex.smart.scene.model;

import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONType;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calverex.scene.core.bean.LinkageRuleBase;
import com.calverex.scene.core.bean.ScopesLinkageRule;
import com.calverex.scene.core.model.IAction;
import com.calverex.scene.core.model.ICondition;
import com.calverex.scene.core.model.IPreCondition;
import com.calverex.smart.scene.model.action.SceneAction;
import com.calverex.smart.scene.model.condition.SceneCondition;
import com.calverex.smart.scene.model.constant.SceneType;
import com.calverex.smart.scene.model.edit.PreCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * For fastjson, circular-reference detection is turned off, so repeated objects are written out in
 * full instead of as references, and the linkageRule property is left out of the JSON; the rule's
 * data still appears through this class's own getters such as getId and getConditions.
 */
@JSONType(serialzeFeatures = {SerializerFeature.DisableCircularReferenceDetect},
        ignores = {"linkageRule"})
public class NormalScene extends ScopesLinkageRule<NormalSceneExtBean> implements Serializable {

    // Final and created with the object; scopesExtBean returns this same instance, so the setters
    // here and any code using scopesExtBean share one state.
    private final NormalSceneExtBean mExt = new NormalSceneExtBean();

    // Starts from a fresh LinkageRuleBase built with its no-arg constructor; rule fields keep
    // whatever defaults it has until a setter fills them.
    public NormalScene() {
        super(new LinkageRuleBase());
    }

    // Returns null when the rule has no action list; otherwise a new list holding only the
    // SceneAction entries, in order, so other IAction kinds are dropped and changing the returned
    // list leaves the rule unchanged. For example, a rule list [SceneAction a, other IAction b]
    // yields [a].
    public List<SceneAction> getActions() {
        List<IAction> actions = getLinkageRule().actions();
        if (actions == null) {
            return null;
        }
        List<SceneAction> actions1 = new ArrayList<>();
        for (IAction anAction : actions) {
            if (anAction instanceof SceneAction) {
                SceneAction sceneAction = (SceneAction) anAction;
                actions1.add(sceneAction);
            }
        }
        return actions1;
    }

    public String getArrowIconUrl() {
        return mExt.getArrowIconUrl();
    }

    /**
     * 业务侧弃用！
     */
    @Deprecated
    public String getBackground() {
        return mExt.getBackground();
    }

    public List<String> getCategorys() {
        return mExt.getCategorys();
    }

    // Same filtering as getActions, over the rule's conditions, keeping only SceneCondition
    // entries; a null rule list stays null.
    public List<SceneCondition> getConditions() {
        List<ICondition> conditions = getLinkageRule().conditions();
        if (conditions == null) {
            return null;
        }
        List<SceneCondition> conditions1 = new ArrayList<>();
        for (ICondition condition : conditions) {
            if (condition instanceof SceneCondition) {
                SceneCondition sceneCondition = (SceneCondition) condition;
                conditions1.add(sceneCondition);
            }
        }
        return conditions1;
    }

    public String getCoverIcon() {
        return mExt.getCoverIcon();
    }

    public Set<String> getDeviceIds() {
        return mExt.getDeviceIds();
    }

    public long getDisableTime() {
        return mExt.getDisableTime();
    }

    // Falls back to the fixed string 63A993 when the stored value is null or empty;
    // setDisplayColor can still store an empty value, but the copy constructor reads through this
    // getter, so a copy stores the fallback instead.
    public String getDisplayColor() {
        if (TextUtils.isEmpty(mExt.getDisplayColor())) {
            return "63A993";
        }
        return mExt.getDisplayColor();
    }

    public String getGwId() {
        return mExt.getGwId();
    }

    public String getId() {
        return getLinkageRule().id();
    }

    public int getLinkageType() {
        return mExt.getLinkageType();
    }

    public int getMatchType() {
        return getLinkageRule().matchType();
    }

    public String getName() {
        return getLinkageRule().name();
    }

    public int getOutOfWork() {
        return mExt.getOutOfWork();
    }

    public String getOwnerId() {
        return getLinkageRule().ownerId();
    }

    public int getPanelType() {
        return mExt.getPanelType();
    }

    // Keeps only the PreCondition entries of the rule's pre-conditions in a new list, or returns
    // null when the rule has none.
    public List<PreCondition> getPreConditions() {
        List<IPreCondition> preConditions = getLinkageRule().preConditions();
        if (preConditions == null) {
            return null;
        }
        List<PreCondition> conditions = new ArrayList<>();
        for (IPreCondition preCondition : preConditions) {
            if (preCondition instanceof PreCondition) {
                PreCondition preCondition1 = (PreCondition) preCondition;
                conditions.add(preCondition1);
            }
        }
        return conditions;
    }

    public List<String> getRoomIds() {
        return mExt.getRoomIds();
    }

    // The rule genre may be null and is mapped to 0 here, so callers, the copy constructor
    // included, cannot tell an unset genre from 0.
    public int getRuleGenre() {
        return getLinkageRule().getRuleGenre() != null ? getLinkageRule().getRuleGenre() : 0;
    }

    public Boolean getScenarioRule() {
        return mExt.getScenarioRule();
    }

    // Filters the rule's status conditions to SceneCondition entries in a new list; null when the
    // rule list is null.
    public List<SceneCondition> getStatusConditions() {
        List<ICondition> statusConditions = getLinkageRule().statusConditions();
        if (statusConditions == null) {
            return null;
        }
        List<SceneCondition> conditions1 = new ArrayList<>();
        for (ICondition condition : statusConditions) {
            if (condition instanceof SceneCondition) {
                SceneCondition sceneCondition = (SceneCondition) condition;
                conditions1.add(sceneCondition);
            }
        }
        return conditions1;
    }

    public int getSubMatchType() {
        return getLinkageRule().subMatchType();
    }

    public boolean isBoundForPanel() {
        return mExt.isBoundForPanel();
    }

    public boolean isBoundForWiFiPanel() {
        return mExt.isBoundForWiFiPanel();
    }

    public boolean isEnabled() {
        return getLinkageRule().enabled();
    }

    public boolean isFullData() {
        return mExt.isFullData();
    }

    public boolean isLocalLinkage() {
        return mExt.isLocalLinkage();
    }

    public boolean isNeedCleanGidSid() {
        return mExt.isNeedCleanGidSid();
    }

    public boolean isNewLocalScene() {
        return mExt.isNewLocalScene();
    }

    public boolean isStickyOnTop() {
        return mExt.isStickyOnTop();
    }

    public boolean isValidateDevice() {
        return mExt.isValidateDevice();
    }

    // Uses the type SceneType.getByValue finds for the raw rule genre, not the null-to-0 value of
    // getRuleGenre; only when it finds none does the decision fall to the filtered conditions.
    public SceneType sceneType() {
        SceneType sceneType = SceneType.getByValue(getLinkageRule().getRuleGenre());
        if (sceneType == null) {
            List<SceneCondition> conditions = getConditions();
            // 当未指定兼容的情景类型（getRuleGenre）时，根据条件数量宽松判断
            if (conditions == null
                    || conditions.size() == 0
                    || (conditions.size() == 1 && conditions.get(0).getEntityType() == 99)) {
                // Manual when no SceneCondition remains (null or empty after filtering) or exactly
                // one remains with entity type 99; for example, one condition of entity type 99
                // gives manual, while two conditions of any types give automation.
                sceneType = SceneType.SCENE_TYPE_MANUAL;
            } else {
                // Every other case, such as a single condition whose entity type is not 99, counts
                // as automation.
                sceneType = SceneType.SCENE_TYPE_AUTOMATION;
            }
        }
        return sceneType;
    }

    // Copies the caller's list into a new IAction-typed list, so later changes to the caller's
    // list do not reach the rule; the elements themselves are shared, and null sets the rule's
    // list to null.
    public void setActions(List<SceneAction> actions) {
        getLinkageRule()
                .setActions(actions != null ? new ArrayList<IAction>(actions) : null);
    }

    public void setArrowIconUrl(String arrowIconUrl) {
        mExt.setArrowIconUrl(arrowIconUrl);
    }

    /**
     * 业务侧弃用！
     */
    @Deprecated
    public void setBackground(String background) {
        mExt.setBackground(background);
    }

    public void setBoundForPanel(boolean boundForPanel) {
        mExt.setBoundForPanel(boundForPanel);
    }

    public void setBoundForWiFiPanel(boolean boundForWiFiPanel) {
        mExt.setBoundForWiFiPanel(boundForWiFiPanel);
    }

    public void setCategorys(List<String> categorys) {
        mExt.setCategorys(categorys);
    }

    // Same copying as setActions, applied to the rule's conditions.
    public void setConditions(List<SceneCondition> conditions) {
        getLinkageRule()
                .setConditions(conditions != null ? new ArrayList<ICondition>(conditions) : null);
    }

    public void setCoverIcon(String coverIcon) {
        mExt.setCoverIcon(coverIcon);
    }

    public void setDeviceIds(Set<String> deviceIds) {
        mExt.setDeviceIds(deviceIds);
    }

    public void setDisableTime(long disableTime) {
        mExt.setDisableTime(disableTime);
    }

    public void setDisplayColor(String displayColor) {
        mExt.setDisplayColor(displayColor);
    }

    public void setEnabled(boolean enabled) {
        getLinkageRule().setEnabled(enabled);
    }

    public void setFullData(boolean fullData) {
        mExt.setFullData(fullData);
    }

    public void setGwId(String gwId) {
        mExt.setGwId(gwId);
    }

    public void setId(String id) {
        getLinkageRule().setId(id);
    }

    public void setLinkageType(int linkageType) {
        mExt.setLinkageType(linkageType);
    }

    public void setLocalLinkage(boolean localLinkage) {
        mExt.setLocalLinkage(localLinkage);
    }

    public void setMatchType(int matchType) {
        getLinkageRule().setMatchType(matchType);
    }

    public void setName(String name) {
        getLinkageRule().setName(name);
    }

    public void setNeedCleanGidSid(boolean needCleanGidSid) {
        mExt.setNeedCleanGidSid(needCleanGidSid);
    }

    public void setNewLocalScene(boolean newLocalScene) {
        mExt.setNewLocalScene(newLocalScene);
    }

    public void setOutOfWork(int outOfWork) {
        mExt.setOutOfWork(outOfWork);
    }

    public void setOwnerId(String ownerId) {
        getLinkageRule().setOwnerId(ownerId);
    }

    public void setPanelType(int panelType) {
        mExt.setPanelType(panelType);
    }

    // Same copying as setActions, applied to the rule's pre-conditions.
    public void setPreConditions(List<PreCondition> preConditions) {
        getLinkageRule()
                .setPreConditions(
                        preConditions != null ? new ArrayList<IPreCondition>(preConditions) : null);
    }

    public void setRoomIds(List<String> roomIds) {
        mExt.setRoomIds(roomIds);
    }

    public void setRuleGenre(int ruleGenre) {
        getLinkageRule().setRuleGenre(ruleGenre);
    }

    public void setScenarioRule(Boolean scenarioRule) {
        mExt.setScenarioRule(scenarioRule);
    }

    // Same copying as setActions, applied to the rule's status conditions.
    public void setStatusConditions(List<SceneCondition> statusConditions) {
        getLinkageRule().setStatusConditions(
                statusConditions != null ? new ArrayList<ICondition>(statusConditions) : null);
    }

    public void setStickyOnTop(boolean stickyOnTop) {
        mExt.setStickyOnTop(stickyOnTop);
    }

    public void setSubMatchType(int subMatchType) {
        getLinkageRule().setSubMatchType(subMatchType);
    }

    public void setValidateDevice(boolean validateDevice) {
        mExt.setValidateDevice(validateDevice);
    }

    // Returns the same mExt this class reads and writes, never a new bean, so the base class and
    // this class work on one extension object.
    @Override
    public NormalSceneExtBean scopesExtBean() {
        return mExt;
    }

    // Legacy all-fields constructor that builds the rule in an anonymous LinkageRuleBase and then
    // fills mExt. Sub match type, rule genre, linkage type, validateDevice, device ids, scenario
    // rule and background are not set here and keep their defaults.
    @Deprecated
    public NormalScene(int matchType, String ownerId, String id, String coverIcon, String name,
                       List<SceneCondition> conditions, String displayColor, List<SceneAction> actions,
                       boolean enabled, boolean isBoundForPanel, boolean stickyOnTop,
                       boolean boundForWiFiPanel, boolean isNewLocalScene, boolean isLocalLinkage,
                       String arrowIconUrl, List<PreCondition> preConditions, int panelType,
                       long disableTime, boolean fullUpdate, int outOfWork) {
        // The setters in this initializer act on the new rule object before super returns, since
        // this scene and its fields are not yet initialized at that point; each list is copied
        // into a new interface-typed list, or passed on as null.
        super(new LinkageRuleBase() {
            {
                setId(id);
                setName(name);
                setOwnerId(ownerId);
                setMatchType(matchType);
                setEnabled(enabled);
                setPreConditions(preConditions != null ? new ArrayList<IPreCondition>(preConditions) : null);
                setConditions(conditions != null ? new ArrayList<ICondition>(conditions) : null);
                // Status conditions are always cleared, because this constructor takes none.
                setStatusConditions(null);
                setActions(actions != null ? new ArrayList<IAction>(actions) : null);
            }
        });
        // mExt is initialized only after super returns, so the extension fields are filled after
        // the rule has been built.
        mExt.setCoverIcon(coverIcon);
        mExt.setDisplayColor(displayColor);
        mExt.setBoundForPanel(isBoundForPanel);
        mExt.setStickyOnTop(stickyOnTop);
        mExt.setBoundForWiFiPanel(boundForWiFiPanel);
        mExt.setNewLocalScene(isNewLocalScene);
        mExt.setLocalLinkage(isLocalLinkage);
        mExt.setArrowIconUrl(arrowIconUrl);
        mExt.setPanelType(panelType);
        mExt.setDisableTime(disableTime);
        mExt.setFullData(fullUpdate);
        mExt.setOutOfWork(outOfWork);
        // These four are reset explicitly instead of taken from parameters: the flag becomes
        // false, and room ids, categories and gwId become null.
        mExt.setNeedCleanGidSid(false);
        mExt.setRoomIds(null);
        mExt.setCategorys(null);
        mExt.setGwId(null);
    }

    /**
     * @param background        业务侧弃用！
     */
    @Deprecated
    public NormalScene(int matchType, String ownerId, String id, String coverIcon, String name,
                       List<SceneCondition> conditions, String displayColor, List<SceneAction> actions,
                       boolean enabled, boolean isBoundForPanel, boolean stickyOnTop,
                       boolean boundForWiFiPanel, boolean isNewLocalScene, boolean isLocalLinkage,
                       String arrowIconUrl, List<PreCondition> preConditions, int panelType,
                       long disableTime, boolean fullUpdate, int outOfWork, String background) {
        // Passes every other value to the 20-argument constructor and then stores background, the
        // only value this overload adds.
        this(matchType, ownerId, id, coverIcon, name, conditions, displayColor, actions, enabled, isBoundForPanel, stickyOnTop, boundForWiFiPanel, isNewLocalScene, isLocalLinkage, arrowIconUrl, preConditions, panelType, disableTime, fullUpdate, outOfWork);
        mExt.setBackground(background);
    }

    // Copy constructor that rebuilds the rule and mExt from copyScene's public getters, so each
    // value passes through that getter's conversion. Lists become new lists of the same element
    // objects, filtered to the concrete types. A null rule genre becomes 0, and the deprecated
    // background is not copied. Room ids, categories and device ids go to mExt's setters as the
    // getters return them, with no copy made here.
    public NormalScene(final NormalScene copyScene) {
        super(new LinkageRuleBase() {
            {
                setId(copyScene.getId());
                setName(copyScene.getName());
                setOwnerId(copyScene.getOwnerId());
                setMatchType(copyScene.getMatchType());
                setSubMatchType(copyScene.getSubMatchType());
                setEnabled(copyScene.isEnabled());
                // Each list getter is called twice, once for the null check and once for the copy,
                // and each call builds a fresh filtered list from copyScene's rule.
                setPreConditions(copyScene.getPreConditions() != null ? new ArrayList<IPreCondition>(copyScene.getPreConditions()) : null);
                setConditions(copyScene.getConditions() != null ? new ArrayList<ICondition>(copyScene.getConditions()) : null);
                setStatusConditions(copyScene.getStatusConditions() != null ? new ArrayList<ICondition>(copyScene.getStatusConditions()) : null);
                setActions(copyScene.getActions() != null ? new ArrayList<IAction>(copyScene.getActions()) : null);
                // Because getRuleGenre maps null to 0, a source with no genre gives the copy genre
                // 0, which sceneType may then resolve differently than for the source.
                setRuleGenre(copyScene.getRuleGenre());
            }
        });
        mExt.setCoverIcon(copyScene.getCoverIcon());
        // Reads through getDisplayColor, so an empty source color is stored here as 63A993.
        mExt.setDisplayColor(copyScene.getDisplayColor());
        mExt.setBoundForPanel(copyScene.isBoundForPanel());
        mExt.setStickyOnTop(copyScene.isStickyOnTop());
        mExt.setBoundForWiFiPanel(copyScene.isBoundForWiFiPanel());
        mExt.setNewLocalScene(copyScene.isNewLocalScene());
        mExt.setLocalLinkage(copyScene.isLocalLinkage());
        mExt.setLinkageType(copyScene.getLinkageType());
        mExt.setArrowIconUrl(copyScene.getArrowIconUrl());
        mExt.setPanelType(copyScene.getPanelType());
        mExt.setDisableTime(copyScene.getDisableTime());
        mExt.setFullData(copyScene.isFullData());
        mExt.setOutOfWork(copyScene.getOutOfWork());
        mExt.setNeedCleanGidSid(copyScene.isNeedCleanGidSid());
        mExt.setRoomIds(copyScene.getRoomIds());
        mExt.setCategorys(copyScene.getCategorys());
        mExt.setGwId(copyScene.getGwId());
        // validateDevice, device ids and scenario rule are copied here, although neither legacy
        // constructor sets them.
        mExt.setValidateDevice(copyScene.isValidateDevice());
        mExt.setDeviceIds(copyScene.getDeviceIds());
        mExt.setScenarioRule(copyScene.getScenarioRule());
    }
}
