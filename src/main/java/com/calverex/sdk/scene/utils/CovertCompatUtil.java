/*
 * Converts scene data between two parallel object models, in both directions. One side is the
 * scene model types: NormalScene, SceneCondition, SceneAction, execution logs, action data points
 * and condition item details. The other side is the home SDK bean types: SceneBean, SceneTask,
 * SceneLogResBean, FunctionListBean, TaskListBean and others. Every method is static and keeps no
 * state; each builds a fresh target object, copies fields one by one, and hands nested lists and
 * extra-info objects to private helpers shared by several public converters. Most converters
 * return null for null input, while the reverse scene conversion and the two condition-list
 * builders turn absent lists into empty ones.
 */
package com.calverex.sdk.scene.utils;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.device.bean.SchemaBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionActionBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionExtraInfoBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionRespBean;
import com.calverex.smart.home.sdk.bean.scene.FunctionDataPoint;
import com.calverex.smart.home.sdk.bean.scene.FunctionListBean;
import com.calverex.smart.home.sdk.bean.scene.MCGroup;
import com.calverex.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.calverex.smart.home.sdk.bean.scene.PreConditionExpr;
import com.calverex.smart.home.sdk.bean.scene.SceneAppearance;
import com.calverex.smart.home.sdk.bean.scene.SceneBean;
import com.calverex.smart.home.sdk.bean.scene.SceneLogDetailBean;
import com.calverex.smart.home.sdk.bean.scene.SceneLogResBean;
import com.calverex.smart.home.sdk.bean.scene.SceneTask;
import com.calverex.smart.home.sdk.bean.scene.SceneTaskGroupDevice;
import com.calverex.smart.home.sdk.bean.scene.condition.ConditionListBean;
import com.calverex.smart.home.sdk.bean.scene.dev.TaskListBean;
import com.calverex.smart.scene.model.NormalScene;
import com.calverex.smart.scene.model.RecommendScene;
import com.calverex.smart.scene.model.action.SceneAction;
import com.calverex.smart.scene.model.condition.ConditionExtraInfo;
import com.calverex.smart.scene.model.condition.ConditionItemDetail;
import com.calverex.smart.scene.model.condition.LocationCity;
import com.calverex.smart.scene.model.condition.NewMCGroup;
import com.calverex.smart.scene.model.condition.SceneCondition;
import com.calverex.smart.scene.model.constant.SceneType;
import com.calverex.smart.scene.model.device.ActionDeviceDataPointDetail;
import com.calverex.smart.scene.model.device.ActionDeviceDataPointList;
import com.calverex.smart.scene.model.device.ActionDeviceGroup;
import com.calverex.smart.scene.model.device.StepDpProperty;
import com.calverex.smart.scene.model.edit.PreCondition;
import com.calverex.smart.scene.model.edit.SceneStyle;
import com.calverex.smart.scene.model.log.ExecuteLogDetail;
import com.calverex.smart.scene.model.log.ExecuteLogItem;
import com.calverex.smart.scene.model.log.ExecuteLogList;
import com.calverex.smart.scene.model.log.LogDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新老对象模型转换类
 *
 */
public class CovertCompatUtil {
    /**
     * Builds an SDK SceneBean from a NormalScene by copying scalar fields directly and converting
     * conditions, actions and pre-conditions through the private list helpers. Each of those
     * helpers passes a null list through as null, so an absent list stays absent in the bean. A
     * null scene yields null rather than an empty bean.
     */
    public static SceneBean normalSceneToSceneBean(NormalScene normalScene, boolean isCache) {
        if (normalScene == null) {
            return null;
        }
        SceneBean sceneBean = new SceneBean();
        sceneBean.setId(normalScene.getId());
        sceneBean.setName(normalScene.getName());
        sceneBean.setEnabled(normalScene.isEnabled());
        sceneBean.setStickyOnTop(normalScene.isStickyOnTop());
        sceneBean.setBackground(normalScene.getBackground());
        sceneBean.setConditions(normalSceneConditionToSceneBeanCondition(normalScene.getConditions()));
        sceneBean.setActions(normalSceneActionToSceneBeanAction(normalScene.getActions()));
        sceneBean.setMatchType(normalScene.getMatchType());
        sceneBean.setBoundForPanel(normalScene.isBoundForPanel());
        sceneBean.setPreConditions(normalScenePreConditionToSceneBeanPreCondition(normalScene.getPreConditions()));
        sceneBean.setLocalLinkage(normalScene.isLocalLinkage());
        sceneBean.setLinkageType(normalScene.getLinkageType());
        sceneBean.setNewLocalScene(normalScene.isNewLocalScene());
        // ruleGenre is derived from the scene type: 1 when sceneType() is SCENE_TYPE_MANUAL, 2 for
        // any other type.
        sceneBean.setRuleGenre(normalScene.sceneType() == SceneType.SCENE_TYPE_MANUAL
                ? 1 : 2);
        sceneBean.setCoverIcon(normalScene.getCoverIcon());
        sceneBean.setDisplayColor(normalScene.getDisplayColor());
        sceneBean.setDisableTime(normalScene.getDisableTime());
        sceneBean.setBoundForWiFiPanel(normalScene.isBoundForWiFiPanel());
        sceneBean.setPanelType(normalScene.getPanelType());
        // isCache is stored unchanged as the bean's cached flag; normalSceneListToSceneBeanList
        // always passes false here.
        sceneBean.setCached(isCache);
        sceneBean.setArrowIconUrl(normalScene.getArrowIconUrl());
        sceneBean.setOutOfWork(normalScene.getOutOfWork());
        sceneBean.setGwId(normalScene.getGwId());
        return sceneBean;
    }

    /**
     * Maps each model condition to an SDK condition one to one, keeping list order. A null list
     * returns null, while an empty list returns a new empty list.
     */
    private static List<com.calverex.smart.home.sdk.bean.scene.SceneCondition> normalSceneConditionToSceneBeanCondition(List<SceneCondition> conditions) {
        if (conditions == null) {
            return null;
        }
        List<com.calverex.smart.home.sdk.bean.scene.SceneCondition> list = new ArrayList<>();
        for (SceneCondition condition : conditions) {
            com.calverex.smart.home.sdk.bean.scene.SceneCondition sceneCondition = new com.calverex.smart.home.sdk.bean.scene.SceneCondition();
			sceneCondition.setId(condition.getId());
            sceneCondition.setEntitySubIds(condition.getEntitySubIds());
            sceneCondition.setEntityId(condition.getEntityId());
            sceneCondition.setEntityType(condition.getEntityType());
            sceneCondition.setEntityName(condition.getEntityName());
            sceneCondition.setCondType(condition.getCondType());
            sceneCondition.setExprDisplay(condition.getExprDisplay());
            sceneCondition.setExpr(condition.getExpr());
            sceneCondition.setIconUrl(condition.getIconUrl());
			// Extra info is the only nested object converted here; a null extra info stays null in
			// the SDK condition.
			sceneCondition.setExtraInfo(normalSceneExtraInfoToSceneBeanExtraInfo(condition.getExtraInfo()));
			sceneCondition.setProductId(condition.getProductId());
			sceneCondition.setProductPic(condition.getProductPic());
			sceneCondition.setDevDelMark(condition.isDevDelMark());
			sceneCondition.setDeleteDevIcon(condition.getDeleteDevIcon());
            sceneCondition.setDefaultIconUrl(condition.getDefaultIconUrl());
            list.add(sceneCondition);
        }
        return list;
    }

    /**
     * Copies condition extra info into the SDK bean field by field: units, city, delay, both
     * percentages, members, time window, calculation type, max seconds, geofence center, radius
     * and title, and dp scale. It is shared by the scene conversion and by the condition item
     * detail paths. sceneBeanExtraInfoToNormalSceneExtraInfo copies the same fields back, so both
     * must list the same fields for a round trip to keep them all.
     */
    private static ConditionExtraInfoBean normalSceneExtraInfoToSceneBeanExtraInfo(ConditionExtraInfo conditionExtraInfo) {
        if (conditionExtraInfo == null) {
            return null;
        }
        ConditionExtraInfoBean conditionExtraInfoBean = new ConditionExtraInfoBean();
        conditionExtraInfoBean.setTempUnit(conditionExtraInfo.getTempUnit());
        conditionExtraInfoBean.setCityName(conditionExtraInfo.getCityName());
        conditionExtraInfoBean.setDelayTime(conditionExtraInfo.getDelayTime());
        conditionExtraInfoBean.setPercent(conditionExtraInfo.getPercent());
        conditionExtraInfoBean.setPercent1(conditionExtraInfo.getPercent1());
        conditionExtraInfoBean.setMembers(conditionExtraInfo.getMembers());
        conditionExtraInfoBean.setTimeWindow(conditionExtraInfo.getTimeWindow());
        conditionExtraInfoBean.setCalType(conditionExtraInfo.getCalType());
        conditionExtraInfoBean.setMaxSeconds(conditionExtraInfo.getMaxSeconds());
        conditionExtraInfoBean.setCenter(conditionExtraInfo.getCenter());
        conditionExtraInfoBean.setRadius(conditionExtraInfo.getRadius());
        conditionExtraInfoBean.setGeotitle(conditionExtraInfo.getGeotitle());
        conditionExtraInfoBean.setWindSpeedUnit(conditionExtraInfo.getWindSpeedUnit());
        conditionExtraInfoBean.setOriginTempUnit(conditionExtraInfo.getOriginTempUnit());
        conditionExtraInfoBean.setDpScale(conditionExtraInfo.getDpScale());
        return conditionExtraInfoBean;
    }

    /**
     * Converts model actions into SDK SceneTask objects, one per action in the same order; null in
     * gives null out. Unlike conditions, actions carry no nested object that needs its own
     * converter, so every field is assigned directly.
     */
    private static List<SceneTask> normalSceneActionToSceneBeanAction(List<com.calverex.smart.scene.model.action.SceneAction> actions) {
        if (actions == null) {
            return null;
        }
        List<SceneTask> list = new ArrayList<>();
        for (com.calverex.smart.scene.model.action.SceneAction action : actions) {
            SceneTask sceneTask = new SceneTask();
			sceneTask.setId(action.getId());
            sceneTask.setActionExecutor(action.getActionExecutor());
            sceneTask.setEntityId(action.getEntityId());
            sceneTask.setEntityName(action.getEntityName());
            sceneTask.setActionDisplayNew(action.getActionDisplayNew());
            sceneTask.setExecutorProperty(action.getExecutorProperty());
            sceneTask.setExtraProperty(action.getExtraProperty());
			sceneTask.setDevIcon(action.getDevIcon());
			sceneTask.setDevOnline(action.isDevOnline());
            sceneTask.setUiid(action.getUiid());
			sceneTask.setProductId(action.getProductId());
			sceneTask.setProductPic(action.getProductPic());
            sceneTask.setDevDelMark(action.isDevDelMark());
			sceneTask.setDeleteDevIcon(action.getDeleteDevIcon());
            sceneTask.setDefaultIconUrl(action.getDefaultIconUrl());
            list.add(sceneTask);
        }
        return list;
    }

    /**
     * Converts pre-conditions, rebuilding the expression field by field because the two models use
     * different PreConditionExpr types. Loops, start, end, interval, city and time zone are the
     * only expression fields carried over.
     */
    private static List<com.calverex.smart.home.sdk.bean.scene.PreCondition> normalScenePreConditionToSceneBeanPreCondition(List<com.calverex.smart.scene.model.edit.PreCondition> preConditions) {
        if (preConditions == null) {
            return null;
        }
        List<com.calverex.smart.home.sdk.bean.scene.PreCondition> list = new ArrayList<>();
        for (com.calverex.smart.scene.model.edit.PreCondition preCondition : preConditions) {
            com.calverex.smart.home.sdk.bean.scene.PreCondition preConditionCompat = new com.calverex.smart.home.sdk.bean.scene.PreCondition();
            preConditionCompat.setId(preCondition.getId());
            preConditionCompat.setCondType(preCondition.getCondType());
            // A fresh SDK expression is always attached, even when the source expression is null.
            // In that case it keeps whatever defaults PreConditionExpr has, so results from this
            // path never hold a null expr.
            PreConditionExpr preConditionExpr = new PreConditionExpr();
            com.calverex.smart.scene.model.edit.PreConditionExpr expr = preCondition.getExpr();
            if (expr != null) {
                preConditionExpr.setLoops(expr.getLoops());
                preConditionExpr.setStart(expr.getStart());
                preConditionExpr.setEnd(expr.getEnd());
                preConditionExpr.setTimeInterval(expr.getTimeInterval());
                preConditionExpr.setCityId(expr.getCityId());
                preConditionExpr.setTimeZoneId(expr.getTimeZoneId());
                preConditionExpr.setCityName(expr.getCityName());
            }
            preConditionCompat.setExpr(preConditionExpr);
            list.add(preConditionCompat);
        }
        return list;
    }

    /**
     * Converts a list of scenes, marking each as not cached. A null element becomes a null element
     * in the output because normalSceneToSceneBean returns null for it, so the result has the same
     * size and order as the input.
     */
    public static List<SceneBean> normalSceneListToSceneBeanList(List<NormalScene> scenes) {
        if (scenes == null) {
            return null;
        }
        List<SceneBean> list = new ArrayList<>();
        for (NormalScene normalScene : scenes) {
            SceneBean sceneBean = CovertCompatUtil.normalSceneToSceneBean(normalScene, false);
            list.add(sceneBean);
        }
        return list;
    }

    /**
     * Builds SDK beans from recommended scenes, reusing the condition and action helpers of
     * normalSceneToSceneBean. Panel, linkage, pre-condition, cache and gateway fields are left
     * unset here. The recommendation description, coefficient and hot count are filled in, and
     * these are not set by the NormalScene path.
     */
    public static List<SceneBean> recommendSceneToSceneBean(List<RecommendScene> models) {
        if (models == null) {
            return null;
        }
        List<SceneBean> list = new ArrayList<>();
        for (RecommendScene recommendScene : models) {
            SceneBean sceneBean = new SceneBean();
            // The recommended scene id is turned into a string with String.valueOf, e.g. an id of
            // 42 becomes "42".
            sceneBean.setId(String.valueOf(recommendScene.getId()));
            sceneBean.setName(recommendScene.getName());
            // The enabled flag is derived from a numeric value: 0 maps to true, and any other
            // value, for example 1, maps to false.
            sceneBean.setEnabled(recommendScene.getEnabled() == 0);
            sceneBean.setBackground(recommendScene.getBackground());
            sceneBean.setStickyOnTop(recommendScene.isStickyOnTop());
            sceneBean.setConditions(normalSceneConditionToSceneBeanCondition(recommendScene.getConditions()));
            sceneBean.setActions(normalSceneActionToSceneBeanAction(recommendScene.getActions()));
            sceneBean.setMatchType(recommendScene.getMatchType());
            sceneBean.setRuleGenre(recommendScene.sceneType() == SceneType.SCENE_TYPE_MANUAL
                    ? 1 : 2);
            sceneBean.setCoverIcon(recommendScene.getCoverIcon());
            sceneBean.setDisplayColor(recommendScene.getDisplayColor());
            sceneBean.setRecomDescription(recommendScene.getRecomDescription());
            sceneBean.setRecomCoefficient(recommendScene.getRecomCoefficient());
			sceneBean.setHotCount(recommendScene.getHotCount());
			list.add(sceneBean);
        }
        return list;
    }

    /**
     * Converts an SDK SceneBean back into a NormalScene. Unlike the forward direction, null
     * condition, action and pre-condition lists become empty lists, so the returned scene always
     * has non-null lists. isFullData is recorded on the scene as its full-data flag.
     */
    public static NormalScene sceneBeanToNormalScene(SceneBean sceneBean, boolean isFullData) {
        if (sceneBean == null) {
            return null;
        }
        NormalScene normalScene = new NormalScene();
        normalScene.setMatchType(sceneBean.getMatchType());
        normalScene.setId(sceneBean.getId());
        normalScene.setCoverIcon(sceneBean.getCoverIcon());
        normalScene.setName(sceneBean.getName());
        normalScene.setBackground(sceneBean.getBackground());
        // Conditions are converted inline rather than through a helper. Extra info goes through
        // sceneBeanExtraInfoToNormalSceneExtraInfo, so a null extra info stays null.
        List<SceneCondition> sceneConditions = new ArrayList<>();
        if (sceneBean.getConditions() != null) {
            for (com.calverex.smart.home.sdk.bean.scene.SceneCondition sceneCondition : sceneBean.getConditions()) {
                SceneCondition condition = new SceneCondition();
                condition.setDefaultIconUrl(sceneCondition.getDefaultIconUrl());
                condition.setId(sceneCondition.getId());
                condition.setEntitySubIds(sceneCondition.getEntitySubIds());
                condition.setEntityType(sceneCondition.getEntityType());
                condition.setEntityId(sceneCondition.getEntityId());
                condition.setExpr(sceneCondition.getExpr());
                condition.setIconUrl(sceneCondition.getIconUrl());
                condition.setEntityName(sceneCondition.getEntityName());
                condition.setCondType(sceneCondition.getCondType());
                condition.setExprDisplay(sceneCondition.getExprDisplay());
                condition.setProductId(sceneCondition.getProductId());
				condition.setProductPic(sceneCondition.getProductPic());
				condition.setDevDelMark(sceneCondition.isDevDelMark());
				condition.setDeleteDevIcon(sceneCondition.getDeleteDevIcon());
                condition.setExtraInfo(sceneBeanExtraInfoToNormalSceneExtraInfo(sceneCondition.getExtraInfo()));
                sceneConditions.add(condition);
            }
        }
        normalScene.setConditions(sceneConditions);
        normalScene.setDisplayColor(sceneBean.getDisplayColor());

        // Actions are likewise converted inline, one SceneAction per SceneTask in the same order,
        // with the same fields the forward helper copies.
        List<SceneAction> actions = new ArrayList<>();
        if (sceneBean.getActions() != null) {
            for (SceneTask sceneTask : sceneBean.getActions()) {
                SceneAction sceneAction = new SceneAction();
                sceneAction.setActionDisplayNew(sceneTask.getActionDisplayNew());
                sceneAction.setExtraProperty(sceneTask.getExtraProperty());
                sceneAction.setActionExecutor(sceneTask.getActionExecutor());
                sceneAction.setEntityId(sceneTask.getEntityId());
                sceneAction.setEntityName(sceneTask.getEntityName());
                sceneAction.setActionDisplayNew(sceneTask.getActionDisplayNew());
                sceneAction.setExecutorProperty(sceneTask.getExecutorProperty());
                sceneAction.setExtraProperty(sceneTask.getExtraProperty());
				sceneAction.setDevIcon(sceneTask.getDevIcon());
                sceneAction.setDevOnline(sceneTask.isDevOnline());
				sceneAction.setUiid(sceneTask.getUiid());
                sceneAction.setProductId(sceneTask.getProductId());
				sceneAction.setProductPic(sceneTask.getProductPic());
                sceneAction.setDevDelMark(sceneTask.isDevDelMark());
                sceneAction.setDeleteDevIcon(sceneTask.getDeleteDevIcon());
				sceneAction.setDefaultIconUrl(sceneTask.getDefaultIconUrl());
                actions.add(sceneAction);
            }
        }
        normalScene.setActions(actions);
        // Scalar flags and ids are copied back here. outOfWork, ruleGenre, cached and the
        // recommendation fields are not set on the NormalScene by this method.
        normalScene.setEnabled(sceneBean.isEnabled());
        normalScene.setBoundForPanel(sceneBean.isBoundForPanel());
        normalScene.setStickyOnTop(sceneBean.isStickyOnTop());
        normalScene.setBoundForWiFiPanel(sceneBean.isBoundForWiFiPanel());
        normalScene.setNewLocalScene(sceneBean.isNewLocalScene());
        normalScene.setLocalLinkage(sceneBean.isLocalLinkage());
        normalScene.setLinkageType(sceneBean.getLinkageType());
        normalScene.setArrowIconUrl(sceneBean.getArrowIconUrl());
        normalScene.setGwId(sceneBean.getGwId());
		// Pre-conditions are rebuilt with a fresh model PreConditionExpr per entry. Each SDK
		// pre-condition must carry an expression here, since its fields are read directly.
		List<PreCondition> preConditions = new ArrayList<>();
		if (sceneBean.getPreConditions() != null) {
            for (com.calverex.smart.home.sdk.bean.scene.PreCondition preCondition : sceneBean.getPreConditions()) {
				PreCondition condition = new PreCondition();
				condition.setId(preCondition.getId());
				condition.setCondType(preCondition.getCondType());
				com.calverex.smart.scene.model.edit.PreConditionExpr expr = new com.calverex.smart.scene.model.edit.PreConditionExpr();
				PreConditionExpr sceneExpr = preCondition.getExpr();
				expr.setLoops(sceneExpr.getLoops());
				expr.setStart(sceneExpr.getStart());
				expr.setEnd(sceneExpr.getEnd());
				expr.setTimeInterval(sceneExpr.getTimeInterval());
				expr.setCityId(sceneExpr.getCityId());
				expr.setTimeZoneId(sceneExpr.getTimeZoneId());
				expr.setCityName(sceneExpr.getCityName());
				condition.setExpr(expr);
				preConditions.add(condition);
			}
		}
        normalScene.setPreConditions(preConditions);
        normalScene.setPanelType(sceneBean.getPanelType());
        normalScene.setDisableTime(sceneBean.getDisableTime());
        normalScene.setFullData(isFullData);
        return normalScene;
    }

    /**
     * Copies the cover colors, icon list and pictures into an SDK SceneAppearance; null input
     * gives null.
     */
    public static SceneAppearance sceneStyleToSceneAppearance(SceneStyle sceneStyle) {
		if (sceneStyle == null) {
			return null;
		}
        SceneAppearance sceneAppearance = new SceneAppearance();
        sceneAppearance.setCoverColors(sceneStyle.getCoverColors());
        sceneAppearance.setCoverIconList(sceneStyle.getCoverIconList());
        sceneAppearance.setCoverPics(sceneStyle.getCoverPics());
        return sceneAppearance;
    }

    /**
     * Converts a location city to a place bean. The model supplies the city id as a string and the
     * bean takes a long, so the id is parsed here.
     */
    public static PlaceFacadeBean locationCityToPlaceFacadeBean(LocationCity locationCity) {
        if (locationCity == null) {
            return null;
        }
        PlaceFacadeBean placeFacadeBean = new PlaceFacadeBean();
        placeFacadeBean.setArea(locationCity.getArea());
        placeFacadeBean.setProvince(locationCity.getProvince());
        placeFacadeBean.setCity(locationCity.getCity());
        // Parsing falls back to 0 on any failure. For example, "310100" becomes 310100L, while a
        // null or non-numeric id such as "abc" makes Long.parseLong throw NumberFormatException,
        // and the catch stores 0L instead.
        try {
            placeFacadeBean.setCityId(Long.parseLong(locationCity.getCityId()));
        } catch (Exception e) {
            placeFacadeBean.setCityId(0L);
        }
        placeFacadeBean.setPinyin(locationCity.getPinyin());
        return placeFacadeBean;
    }

    /**
     * Builds a SceneTaskGroupDevice from an action device group. Groups and devices are handed
     * over as the getters return them, while the ext map is rebuilt.
     */
    public static SceneTaskGroupDevice actionDeviceGroupToSceneTaskGroupDevice(ActionDeviceGroup actionDeviceGroup) {
        if (actionDeviceGroup == null) {
            return null;
        }
        SceneTaskGroupDevice sceneTaskGroupDevice = new SceneTaskGroupDevice();
        sceneTaskGroupDevice.setGoups(actionDeviceGroup.getGroups());
        sceneTaskGroupDevice.setDevices(actionDeviceGroup.getDevices());
        // The ext map is copied two levels deep: each outer key gets a new inner HashMap holding
        // the same entries, so the inner maps built here are not shared with the source. A null
        // ext map gives an empty outer map.
        Map<String, Map> exts = new HashMap<>();
        if (actionDeviceGroup.getExts() != null) {
            for (Map.Entry<String, Map<String, String>> stringMapEntry : actionDeviceGroup.getExts().entrySet()) {
                Map<String, String> map = new HashMap<>();
                // A null inner map becomes an empty map under its key rather than being dropped.
                if (stringMapEntry.getValue() != null) {
                    for (Map.Entry<String, String> stringStringEntry : stringMapEntry.getValue().entrySet()) {
                        map.put(stringStringEntry.getKey(), stringStringEntry.getValue());
                    }
                }
                exts.put(stringMapEntry.getKey(), map);
            }
        }
        sceneTaskGroupDevice.setExts(exts);
        return sceneTaskGroupDevice;
    }

    /**
     * Converts one execution log detail into an SDK detail bean. The execute time string is parsed
     * into a long, the status object is reduced to its value, and the nested detail list goes
     * through logDetailToDetailList.
     */
    public static SceneLogDetailBean executeLogDetailToSceneLogDetailBean(ExecuteLogDetail executeLogDetail) {
        if (executeLogDetail == null) {
            return null;
        }
        SceneLogDetailBean sceneLogDetailBean = new SceneLogDetailBean();
        sceneLogDetailBean.setActionId(executeLogDetail.getActionId());
        sceneLogDetailBean.setActionEntityId(executeLogDetail.getActionEntityId());
        sceneLogDetailBean.setActionEntityName(executeLogDetail.getActionEntityName());
        sceneLogDetailBean.setActionExecutor(executeLogDetail.getActionExecutor());
        sceneLogDetailBean.setActionEntityUrl(executeLogDetail.getActionEntityUrl());
        // The execute time is parsed like the city id: "12345" becomes 12345L, and a null or
        // non-numeric string falls back to 0L.
        try {
            sceneLogDetailBean.setExecuteTime(Long.parseLong(executeLogDetail.getExecuteTime()));
        } catch (Exception e) {
            sceneLogDetailBean.setExecuteTime(0L);
        }
        sceneLogDetailBean.setErrorCode(executeLogDetail.getErrorCode());
        sceneLogDetailBean.setExecStatus(executeLogDetail.getExecStatus().getValue());
        sceneLogDetailBean.setErrorMsg(executeLogDetail.getErrorMsg());
        sceneLogDetailBean.setDetail(logDetailToDetailList(executeLogDetail.getDetail()));
        return sceneLogDetailBean;
    }

    /**
     * Maps each LogDetail to a nested Detail bean, keeping order and copying id, name, status,
     * code, message and icon; null in gives null out.
     */
    private static List<SceneLogDetailBean.Detail> logDetailToDetailList(List<LogDetail> details) {
        if (details == null) {
            return null;
        }
        List<SceneLogDetailBean.Detail> list = new ArrayList<>();
        for (LogDetail logDetail : details) {
            SceneLogDetailBean.Detail detail = new SceneLogDetailBean.Detail();
            detail.setDetailId(logDetail.getDetailId());
            detail.setDetailName(logDetail.getDetailName());
            detail.setStatus(logDetail.getStatus());
            detail.setCode(logDetail.getCode());
            detail.setMsg(logDetail.getMsg());
            detail.setIcon(logDetail.getIcon());
            list.add(detail);
        }
        return list;
    }

    /**
     * Converts an ExecuteLogList into a SceneLogResBean, copying the total count and converting
     * the item list through executeLogItemListToSceneLogList.
     */
    public static SceneLogResBean sceneLogResBeanToExecuteLogList(ExecuteLogList executeLogList) {
        if (executeLogList == null) {
            return null;
        }
        SceneLogResBean sceneLogResBean = new SceneLogResBean();
        sceneLogResBean.setTotalCount(executeLogList.getTotalCount());
        sceneLogResBean.setDatas(executeLogItemListToSceneLogList(executeLogList.getDatas()));
        return sceneLogResBean;
    }

    /**
     * Produces one SceneLog per ExecuteLogItem, in order, and returns null for a null list. The
     * scene type object is reduced to its type value via getSceneType().getType().
     */
    private static List<SceneLogResBean.SceneLog> executeLogItemListToSceneLogList(List<ExecuteLogItem> items) {
        if (items == null) {
            return null;
        }
        List<SceneLogResBean.SceneLog> list = new ArrayList<>();
        for (ExecuteLogItem executeLogItem : items) {
            SceneLogResBean.SceneLog sceneLog = new SceneLogResBean.SceneLog();
            sceneLog.setEventId(executeLogItem.getEventId());
            sceneLog.setRuleId(executeLogItem.getRuleId());
            sceneLog.setRuleName(executeLogItem.getRuleName());
            sceneLog.setOwnerId(executeLogItem.getOwnerId());
            sceneLog.setUid(executeLogItem.getUid());
            sceneLog.setExecResult(executeLogItem.getExecResult());
            sceneLog.setExecResultMsg(executeLogItem.getExecResultMsg());
            sceneLog.setFailureCode(executeLogItem.getFailureCode());
            sceneLog.setFailureCause(executeLogItem.getFailureCause());
            sceneLog.setExecTime(executeLogItem.getExecTime());
            sceneLog.setSceneType(executeLogItem.getSceneType().getType());
            list.add(sceneLog);
        }
        return list;
    }

    /**
     * Converts action device data-point lists into SDK function beans, one per entry. Each entry's
     * data points are converted through the detail helper; null in gives null out.
     */
    public static List<FunctionListBean> actionDeviceDataPointListToFunctionList(List<ActionDeviceDataPointList> actionDeviceDataPointLists) {
        if (actionDeviceDataPointLists == null) {
            return null;
        }
        List<FunctionListBean> list = new ArrayList<>();
        for (ActionDeviceDataPointList actionDeviceDataPointList : actionDeviceDataPointLists) {
            FunctionListBean functionListBean = new FunctionListBean();
            // The id is converted through its decimal string. parseInt throws
            // NumberFormatException when that string is not an int, e.g. for a value of
            // 3000000000, and nothing here catches it.
            functionListBean.setId(Integer.parseInt(String.valueOf(actionDeviceDataPointList.getId())));
            functionListBean.setStatus(actionDeviceDataPointList.getStatus());
            functionListBean.setFunctionType(actionDeviceDataPointList.getFunctionType());
            functionListBean.setProductId(actionDeviceDataPointList.getProductId());
            functionListBean.setFunctionName(actionDeviceDataPointList.getFunctionName());
            functionListBean.setFunctionCode(actionDeviceDataPointList.getFunctionCode());
            functionListBean.setDataPoints(actionDeviceDataPointDetailListToFunctionDataPointList(actionDeviceDataPointList.getDataPoints()));
            list.add(functionListBean);
        }
        return list;
    }

    /**
     * Copies each data-point detail, including the default value, value type, color type, mode,
     * and the value-range JSON and display strings. The high and low step properties go through
     * stepDpPropertyToStepDpPropertyBean, which keeps null as null.
     */
    private static List<FunctionDataPoint> actionDeviceDataPointDetailListToFunctionDataPointList(List<ActionDeviceDataPointDetail> actionDeviceDataPointDetailList) {
        if (actionDeviceDataPointDetailList == null) {
            return null;
        }
        List<FunctionDataPoint> list = new ArrayList<>();
        for (ActionDeviceDataPointDetail actionDeviceDataPointDetail : actionDeviceDataPointDetailList) {
            FunctionDataPoint functionDataPoint = new FunctionDataPoint();
            functionDataPoint.setDpName(actionDeviceDataPointDetail.getDpName());
            functionDataPoint.setDpCode(actionDeviceDataPointDetail.getDpCode());
            functionDataPoint.setDpId(actionDeviceDataPointDetail.getDpId());
            functionDataPoint.setEditable(actionDeviceDataPointDetail.isEditable());
            functionDataPoint.setDefaultValue(actionDeviceDataPointDetail.getDefaultValue());
            functionDataPoint.setValueType(actionDeviceDataPointDetail.getValueType());
            functionDataPoint.setColorType(actionDeviceDataPointDetail.getColorType());
            functionDataPoint.setDpProperty(actionDeviceDataPointDetail.getDpProperty());
            functionDataPoint.setValueRangeJson(actionDeviceDataPointDetail.getValueRangeJson());
            functionDataPoint.setMode(actionDeviceDataPointDetail.getMode());
            functionDataPoint.setValueRangeDisplay(actionDeviceDataPointDetail.getValueRangeDisplay());
            functionDataPoint.setStepHighDpProperty(stepDpPropertyToStepDpPropertyBean(actionDeviceDataPointDetail.getStepHighDpProperty()));
            functionDataPoint.setStepLowDpProperty(stepDpPropertyToStepDpPropertyBean(actionDeviceDataPointDetail.getStepLowDpProperty()));
            list.add(functionDataPoint);
        }
        return list;
    }

    /**
     * Wraps a step property's value in the nested SDK bean; value is the only field carried over.
     */
    private static FunctionDataPoint.StepDpPropertyBean stepDpPropertyToStepDpPropertyBean(StepDpProperty stepDpProperty) {
        if (stepDpProperty == null) {
            return null;
        }
        FunctionDataPoint.StepDpPropertyBean stepDpPropertyBean = new FunctionDataPoint.StepDpPropertyBean();
        stepDpPropertyBean.setValue(stepDpProperty.getValue());
        return stepDpPropertyBean;
    }

    /**
     * Builds a TaskListBean from a condition item detail. The detail holds a single operators
     * string, which becomes the only entry of a new list, e.g. "==" becomes a one-element list
     * ["=="]. Extra info is converted with the shared helper.
     */
    public static TaskListBean conditionItemDetailToTaskListBean(ConditionItemDetail conditionItemDetail) {
        if (conditionItemDetail == null) {
            return null;
        }
        TaskListBean taskListBean = new TaskListBean();
        List<String> operatorsList = new ArrayList<>();
        operatorsList.add(conditionItemDetail.getOperators());
        taskListBean.setOperators(operatorsList);
        taskListBean.setId(conditionItemDetail.getId());
        taskListBean.setName(conditionItemDetail.getName());
        taskListBean.setEntityType(conditionItemDetail.getEntityType());
        taskListBean.setCondCalExtraInfo(normalSceneExtraInfoToSceneBeanExtraInfo(conditionItemDetail.getCondCalExtraInfo()));
        return taskListBean;
    }

    /**
     * Turns SDK condition response beans into task beans by first wrapping each one in a
     * ConditionActionBean and building the task from that. entityType is then set explicitly from
     * the action bean. A null input list yields an empty list, never null.
     */
    public static ArrayList<TaskListBean> convertConditionToTask(List<ConditionRespBean> conditionRespBeanList) {
        ArrayList<TaskListBean> taskListBeans = new ArrayList<>();
        if (conditionRespBeanList != null) {
            for (ConditionRespBean conditionRespBean : conditionRespBeanList) {
                ConditionActionBean conditionActionBean = new ConditionActionBean(conditionRespBean);
                TaskListBean taskListBean = new TaskListBean(conditionActionBean);
                taskListBean.setEntityType(conditionActionBean.getEntityType());
                taskListBeans.add(taskListBean);
            }
        }
        return taskListBeans;
    }

    /**
     * Builds condition list beans from condition item details in three steps. Each detail goes
     * through convertConditionItemDetailToConditionRespBean, then into a ConditionActionBean, then
     * into a ConditionListBean. Operators, id, icon, entity name and entity type are then set
     * again from the action bean after construction. A null input list yields an empty list.
     */
    public static ArrayList<ConditionListBean> convertCondition(List<ConditionItemDetail> conditionListBeanList) {
        ArrayList<ConditionListBean> conditionList = new ArrayList<>();
        if (conditionListBeanList != null) {
            for (ConditionItemDetail conditionListBean : conditionListBeanList) {
                ConditionRespBean conditionRespBean = convertConditionItemDetailToConditionRespBean(conditionListBean);
                ConditionActionBean conditionActionBean = new ConditionActionBean(conditionRespBean);
                ConditionListBean conditionBean = new ConditionListBean(conditionActionBean);
                conditionBean.setOperators(conditionActionBean.getOperators());
                conditionBean.setId(conditionActionBean.getId());
                conditionBean.setNewIcon(conditionActionBean.getNewIcon());
                conditionBean.setEntityName(conditionActionBean.getEntityName());
                conditionBean.setEntityType(conditionActionBean.getEntityType());
                conditionList.add(conditionBean);
            }
        }
        return conditionList;
    }

    /**
     * Copies a condition item detail into a ConditionRespBean, including extra info,
     * multi-condition groups and a SchemaBean built from the detail's property. Unlike most
     * converters here there is no null check, so the detail and its property must both be
     * non-null.
     */
    public static ConditionRespBean convertConditionItemDetailToConditionRespBean(ConditionItemDetail conditionItemDetail) {
        ConditionRespBean conditionRespBean = new ConditionRespBean();
        conditionRespBean.setEntityName(conditionItemDetail.getEntityName());
        conditionRespBean.setId(conditionItemDetail.getId());
        conditionRespBean.setEntityType(conditionItemDetail.getEntityType());
        conditionRespBean.setEntitySubId(conditionItemDetail.getEntitySubId());
        conditionRespBean.setEntityId(conditionItemDetail.getEntityId());
        conditionRespBean.setEntityName(conditionItemDetail.getEntityName());
        conditionRespBean.setCondCalExtraInfo(normalSceneExtraInfoToSceneBeanExtraInfo(conditionItemDetail.getCondCalExtraInfo()));
        // Group conversion returns null for a null or empty list, so the response bean gets null
        // rather than an empty list when there are no groups.
        conditionRespBean.setMcGroups(convertNewMCGroupToMCGroup(conditionItemDetail.getMcGroups()));
        SchemaBean schemaBean = new SchemaBean();
        schemaBean.id = conditionItemDetail.getProperty().getId();
        schemaBean.code = conditionItemDetail.getProperty().getCode();
        schemaBean.name = conditionItemDetail.getProperty().getName();
        schemaBean.mode = conditionItemDetail.getProperty().getMode();
        schemaBean.type = conditionItemDetail.getProperty().getType();
        schemaBean.passive = conditionItemDetail.getProperty().getPassive();
        // The nested property object is serialized to a JSON string with fastjson before it is
        // stored on the schema; every other schema field is assigned as returned.
        schemaBean.property = JSON.toJSONString(conditionItemDetail.getProperty().getProperty());
        schemaBean.schemaType = conditionItemDetail.getProperty().getSchemaType();
        schemaBean.iconname = conditionItemDetail.getProperty().getIconname();
        schemaBean.extContent = conditionItemDetail.getProperty().getExtContent();
        conditionRespBean.setProperty(schemaBean);
        conditionRespBean.setValueRangeDisplay(conditionItemDetail.getValueRangeDisplay());
        conditionRespBean.setValueRangeJson(conditionItemDetail.getValueRangeJson());
        conditionRespBean.setOperators(conditionItemDetail.getOperators());
        conditionRespBean.setNewIcon(conditionItemDetail.getNewIcon());
        return conditionRespBean;
    }

    /**
     * Converts multi-condition groups, keeping only id and group name. Both null and empty input
     * return null, unlike the other list helpers here, which return an empty list for empty input.
     */
    private static List<MCGroup> convertNewMCGroupToMCGroup(List<NewMCGroup> mcGroupItemList) {
        if (mcGroupItemList == null || mcGroupItemList.isEmpty()) {
            return null;
        }
        List<MCGroup> mcGroups = new ArrayList<>();
        for (NewMCGroup newMCGroup : mcGroupItemList) {
            MCGroup mcGroup = new MCGroup();
            mcGroup.setId(newMCGroup.getId());
            mcGroup.setGroupName(newMCGroup.getGroupName());
            mcGroups.add(mcGroup);
        }
        return mcGroups;
    }

    /**
     * Copies the same fifteen extra-info fields as normalSceneExtraInfoToSceneBeanExtraInfo, from
     * the SDK bean back into the model type, for sceneBeanToNormalScene; null in gives null out.
     */
    private static ConditionExtraInfo sceneBeanExtraInfoToNormalSceneExtraInfo(ConditionExtraInfoBean conditionExtraInfo) {
        if (conditionExtraInfo == null) {
            return null;
        }
        ConditionExtraInfo conditionExtraInfoBean = new ConditionExtraInfo();
        conditionExtraInfoBean.setTempUnit(conditionExtraInfo.getTempUnit());
        conditionExtraInfoBean.setCityName(conditionExtraInfo.getCityName());
        conditionExtraInfoBean.setDelayTime(conditionExtraInfo.getDelayTime());
        conditionExtraInfoBean.setPercent(conditionExtraInfo.getPercent());
        conditionExtraInfoBean.setPercent1(conditionExtraInfo.getPercent1());
        conditionExtraInfoBean.setMembers(conditionExtraInfo.getMembers());
        conditionExtraInfoBean.setTimeWindow(conditionExtraInfo.getTimeWindow());
        conditionExtraInfoBean.setCalType(conditionExtraInfo.getCalType());
        conditionExtraInfoBean.setMaxSeconds(conditionExtraInfo.getMaxSeconds());
        conditionExtraInfoBean.setCenter(conditionExtraInfo.getCenter());
        conditionExtraInfoBean.setRadius(conditionExtraInfo.getRadius());
        conditionExtraInfoBean.setGeotitle(conditionExtraInfo.getGeotitle());
        conditionExtraInfoBean.setWindSpeedUnit(conditionExtraInfo.getWindSpeedUnit());
        conditionExtraInfoBean.setOriginTempUnit(conditionExtraInfo.getOriginTempUnit());
        conditionExtraInfoBean.setDpScale(conditionExtraInfo.getDpScale());
        return conditionExtraInfoBean;
    }

}
