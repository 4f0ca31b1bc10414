/*
 * Scene, automation-rule, recommendation, condition, weather-city and execution-log operations
 * each become one remote call here. Every method builds a fresh ThingApiParams from an API name
 * and a version string, adds post fields, and hands it with the caller's listener to an inherited
 * Business helper: asyncArrayList, asyncRequest or asyncRequestBoolean. The class keeps no
 * instance state, so its methods are independent and can be called in any order. Several API names
 * are used at more than one version with different fields, so the version string picks the request
 * shape. Most calls attach the home with setGid, but listDevicesBySource and getDeviceGroups send
 * it as a plain "gid" post field.
 */
package com.calverex.sdk.scenelib;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calverex.sdk.scene.bean.LocalSceneResBean;
import com.calverex.smart.android.base.ApiParams;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;
import com.calverex.smart.home.sdk.bean.scene.ActRespBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionAllBean;
import com.calverex.smart.home.sdk.bean.scene.ConditionRespBean;
import com.calverex.smart.home.sdk.bean.scene.FunctionListBean;
import com.calverex.smart.home.sdk.bean.scene.PlaceFacadeBean;
import com.calverex.smart.home.sdk.bean.scene.SceneAppearance;
import com.calverex.smart.home.sdk.bean.scene.SceneBean;
import com.calverex.smart.home.sdk.bean.scene.SceneIdBean;
import com.calverex.smart.home.sdk.bean.scene.SceneLogDetailBean;
import com.calverex.smart.home.sdk.bean.scene.SceneLogResBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Every method returns void, so results and failures reach the caller only through the listener
 * argument.
 */
public class SceneLinkageApi extends Business {

    /**
     * API names as sent in each request. ACTION_LIST, RECOM_RULE_LIST, RES_COVER_LIST and
     * RECOM_LIBRARY_MATCH are each called at two versions below, so check the version as well as
     * the name.
     */
    private static final String RULE_SAVE = "thing.m.linkage.rule.save";
    private static final String RULE_QUERY = "thing.m.linkage.rule.query";
    private static final String RULE_SIMPLE_QUERY = "thing.m.linkage.rule.simple.query";
    private static final String RULE_DETAIL_FIND = "thing.m.linkage.rule.detail.find";
    private static final String RULE_REMOVE = "thing.m.linkage.rule.remove";
    private static final String RULE_REMOVE_BATCH = "thing.m.linkage.rule.removeBatch";
    private static final String RULE_TRIGGER = "thing.m.linkage.rule.trigger";
    private static final String RULE_BIND_CANDIDATES = "thing.m.linkage.rule.bind.candidates";
    private static final String RULE_BIND_QUERY = "thing.m.linkage.rule.bind.query";
    private static final String RULE_BIND_SAVE = "thing.m.linkage.rule.bind.save";
    private static final String RULE_BIND_REMOVE = "thing.m.linkage.rule.bind.remove";

    private static final String RECOM_LIBRARY_MATCH = "thing.m.linkage.recom.library.match";
    /**
     * The recommendation names are public, so code outside this class can refer to them; the other
     * names stay private.
     */
    public static final String RECOM_RULE_LIST = "thing.m.linkage.recom.rule.list";
    public static final String RECOM_RULE_HANDLE = "thing.m.linkage.recom.rule.handle";
    public static final String TOP_RECOMMEND_RULE_LIST = "thing.m.linkage.top.recommend.rule.list";
    public static final String TOP_RECOMMEND_RULE_REMOVE = "thing.m.linkage.top.recommend.rule.remove";


    private static final String DEV_LIST = "thing.m.linkage.dev.list";
    private static final String DEV_GROUP_LIST = "thing.m.linkage.dev.group.list";
    private static final String COND_DEV_LIST = "thing.m.linkage.cond.dev.list";
    private static final String SCENARIO_DEVICE_LIST = "thing.m.scenario.device.list";
    private static final String CONDITION_SOURCE = "thing.m.linkage.condition.source";
    private static final String CONDITION_ENV = "thing.m.linkage.condition.env";
    private static final String CONDITION_ALL = "thing.m.linkage.condition.all";
    private static final String CITY_INFO_ID = "thing.p.weather.city.info.id";
    private static final String CITY_INFO_LIST = "thing.p.weather.city.info.list";
    private static final String CITY_INFO_POSITION = "thing.p.weather.city.info.position";
    private static final String FUNCTION_LIST = "thing.m.linkage.function.list";
    private static final String ACTION_LIST = "thing.m.action.list";
    private static final String RES_COVER_LIST = "thing.m.linkage.res.cover.list";
    private static final String AUTH_CHILD_RULE = "thing.m.linkage.auth.child.rule";
    private static final String SCENARIO_MODIFY = "thing.m.scenario.modify";

    private static final String LOG_INFO_QUERY = "thing.m.linkage.log.info.query";
    private static final String LOG_INFO_DEV_QUERY = "thing.m.linkage.log.info.dev.query";
    private static final String LOG_DETAIL_QUERY = "thing.m.linkage.log.detail.query";

    /**
     * Fetches a home's rules at version 5.0. The home is attached with setGid rather than as a
     * post field, and each element of the response array is parsed into SceneBean.
     */
    public void listRules(long homeId, final Business.ResultListener<ArrayList<SceneBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_QUERY, "5.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        asyncArrayList(apiParams, SceneBean.class, listener);
    }


    /**
     * Posts the id as its own field and the whole bean as a fastjson JSON string under ruleExpr.
     * No home is attached. A null scene throws NullPointerException at getId before any request
     * exists.
     */
    public void saveRule( SceneBean scene, final Business.ResultListener<SceneBean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_SAVE, "5.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("id", scene.getId());
        apiParams.putPostData("ruleExpr", JSON.toJSONString(scene));
        asyncRequest(apiParams, SceneBean.class, listener);

    }

    /**
     * Removes one rule by id, with the boolean outcome delivered through asyncRequestBoolean.
     */
    public void removeRule(String id, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_REMOVE, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("ruleId", id);
        asyncRequestBoolean(apiParams,listener);
    }

    /**
     * Version 3.0 of the recommend list takes only the home. listRecommendRulesByDevice calls the
     * same API at 4.0 and adds a device and a size.
     */
    public void listRecommendRules(long homeId, final Business.ResultListener<ArrayList<SceneBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RECOM_RULE_LIST, "3.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        asyncArrayList(apiParams, SceneBean.class, listener);
    }

    /**
     * size is posted exactly as given; this method makes no bound or zero check.
     */
    public void listRecommendRulesByDevice(long homeId, String deviceId, int size, final Business.ResultListener<ArrayList<SceneBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RECOM_RULE_LIST, "4.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        apiParams.putPostData("devId", deviceId);
        apiParams.putPostData("size", size);
        asyncArrayList(apiParams, SceneBean.class, listener);
    }

    public void listTopRecommendRules(long homeId, final Business.ResultListener<ArrayList<SceneBean>> listener) {
        ThingApiParams apiParams = new ApiParams(TOP_RECOMMEND_RULE_LIST, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        asyncArrayList(apiParams, SceneBean.class, listener);
    }

    /**
     * Removes one top-recommended entry, identified by recommendId, within the home set through
     * setGid.
     */
    public void removeTopRecommendRule(long homeId, String recommendId, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(TOP_RECOMMEND_RULE_REMOVE, "1.0");
        apiParams.setGid(homeId);
        apiParams.setSessionRequire(true);
        apiParams.putPostData("recommendId", recommendId);
        asyncRequestBoolean(apiParams, listener);
    }

    /**
     * Unlike saveRule, this posts the SceneBean object itself under ruleExpr instead of a
     * JSON.toJSONString result. It also sends no separate id and attaches the home with setGid.
     */
    public void saveRuleWithGid(long homeId,  SceneBean scene, final Business.ResultListener<SceneBean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_SAVE, "5.0");
        apiParams.putPostData("ruleExpr", scene);
        apiParams.setGid(homeId);
        apiParams.setSessionRequire(true);
        asyncRequest(apiParams, SceneBean.class, listener);
    }

    /**
     * Version 1.0 of the library-match call sends only the home; matchRecommendLibrary uses 2.0
     * and adds useCache.
     */
    public void isRecommendLibraryMatched(long homeId, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RECOM_LIBRARY_MATCH, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        asyncRequestBoolean(apiParams, listener);
    }

    /**
     * Same home-scoped list shape as listRules, but against the simple query API at version 4.0.
     */
    public void listSimpleRules(long homeId, final Business.ResultListener<ArrayList<SceneBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_SIMPLE_QUERY, "4.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        asyncArrayList(apiParams, SceneBean.class, listener);
    }

    /**
     * Lists child-auth rules for the home, parsed into SceneBean like the other home rule lists.
     */
    public void listChildAuthRules(long homeId, ResultListener<ArrayList<SceneBean>> listener) {
        ThingApiParams params = new ApiParams(AUTH_CHILD_RULE, "1.0");
        params.setSessionRequire(true);
        params.setGid(homeId);
        asyncArrayList(params, SceneBean.class, listener);
    }

    /**
     * Device actions use ACTION_LIST at 1.0 with devId. Group actions use the same API at 2.0 with
     * groupId, so the version must match the kind of id.
     */
    public void listActionsByDevice(String deviceId, final Business.ResultListener<ArrayList<ActRespBean>> listener) {
        ThingApiParams apiParams = new ApiParams(ACTION_LIST, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("devId", deviceId);
        asyncArrayList(apiParams,ActRespBean.class,listener);
    }

    public void listActionsByGroup(String groupId, final Business.ResultListener<ArrayList<ActRespBean>> listener) {
        ThingApiParams apiParams = new ApiParams(ACTION_LIST, "2.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("groupId", groupId);
        asyncArrayList(apiParams, ActRespBean.class, listener);
    }

    /**
     * Device and group function lists both call FUNCTION_LIST at 3.0; they differ only in posting
     * devId or groupId.
     */
    public void listFunctionsByDevice(String deviceId, final Business.ResultListener<ArrayList<FunctionListBean>> listener) {
        ThingApiParams apiParams = new ApiParams(FUNCTION_LIST, "3.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("devId", deviceId);
        asyncArrayList(apiParams, FunctionListBean.class, listener);
    }


    public void listFunctionsByGroup(String groupId, final Business.ResultListener<ArrayList<FunctionListBean>> listener) {
        ThingApiParams apiParams = new ApiParams(FUNCTION_LIST, "3.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("groupId", groupId);
        asyncArrayList(apiParams, FunctionListBean.class, listener);
    }

    /**
     * 获取设备条件的数据源
     * @param devId
     * @param listener
     */
    public void listConditionSourcesByDevice(String devId, final Business.ResultListener<ArrayList<ConditionRespBean>> listener) {
        // Posts only devId at version 4.0. Entries are parsed into ConditionRespBean, the same
        // element type listEnvConditions returns.
        ThingApiParams apiParams = new ApiParams(CONDITION_SOURCE, "4.0");
        apiParams.putPostData("devId", devId);
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, ConditionRespBean.class, listener);
    }

    /**
     * 获取天气条件信息
     * @param countryCode
     * @param listener
     */
    public void listCitiesByCountry(String countryCode, final Business.ResultListener<ArrayList<PlaceFacadeBean>> listener) {
        // The country code is posted as given, with no empty or null check.
        ThingApiParams apiParams = new ApiParams(CITY_INFO_LIST, "1.0");
        apiParams.putPostData("countryCode", countryCode);
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, PlaceFacadeBean.class, listener);
    }

    /**
     * recommendId and action are always posted, and action is not checked against any set of
     * values.
     */
    public void handleRecommendRule(long homeId, final long recommendId, final String action, SceneBean sceneBean, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RECOM_RULE_HANDLE, "1.0");
        apiParams.setGid(homeId);
        apiParams.setSessionRequire(true);
        apiParams.putPostData("recomRuleId", recommendId);
        apiParams.putPostData("action", action);
        // ruleExpr is added only for a non-null sceneBean, so passing null leaves the field out of
        // the request entirely.
        if (sceneBean != null) {
            apiParams.putPostData("ruleExpr", sceneBean);
        }
        asyncRequestBoolean(apiParams, listener);
    }

    public void getConditionAll(long homeId, boolean isFahrenheit, String windSpeedUnit, final Business.ResultListener<ConditionAllBean> listener) {
        ThingApiParams apiParams = new ApiParams(CONDITION_ALL, "3.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        // condAbility is always sent as the fixed long 6, whatever the arguments are.
        apiParams.putPostData("condAbility", 6L);
        apiParams.putPostData("showFahrenheit", isFahrenheit);
        // TextUtils.isEmpty is true for both null and "", so either leaves windSpeedUnit out; only
        // a non-empty unit is posted.
        if (!TextUtils.isEmpty(windSpeedUnit)) {
            apiParams.putPostData("windSpeedUnit", windSpeedUnit);
        }
        asyncRequest(apiParams, ConditionAllBean.class, listener);
    }

    /**
     * The home id is posted as a "gid" field instead of through setGid, and each response element
     * is read as a plain String.
     */
    public void listDevicesBySource(long homeId, String type, final Business.ResultListener<ArrayList<String>> listener) {
        ThingApiParams apiParams = new ApiParams(DEV_LIST, "2.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("gid",homeId);
        apiParams.putPostData("sourceType", type);
        asyncArrayList(apiParams, String.class, listener);
    }

    /**
     * Uses the asyncRequest overload that takes no bean class and a JSONObject listener, so the
     * caller receives untyped JSON and must read its keys itself.
     */
    public void getDeviceGroups(long homeId, final Business.ResultListener<JSONObject> resultListener) {
        ThingApiParams apiParams = new ApiParams(DEV_GROUP_LIST,"3.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("gid", homeId);
        asyncRequest(apiParams,resultListener);
    }

    /**
     * type is an int posted as given under the type field, and the home is attached with setGid.
     */
    public void listCondDevices(long homeId, int type, final Business.ResultListener<ArrayList<String>> listener) {
        ThingApiParams apiParams = new ApiParams(COND_DEV_LIST,"1.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        apiParams.putPostData("type", type);
        asyncArrayList(apiParams,String.class,listener);
    }

    /**
     * The binding calls from here through saveRuleBinding make no setSessionRequire(true) call,
     * unlike most methods in this class.
     */
    public void listRulesByDevice(String deviceId, final Business.ResultListener<ArrayList<LocalSceneResBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_BIND_QUERY, "1.0");
        apiParams.putPostData("devId", deviceId);
        asyncArrayList(apiParams, LocalSceneResBean.class, listener);
    }

    /**
     * The dpCode argument is posted under the field name dpId, so a binding is addressed by device
     * plus that value.
     */
    public void removeRuleBinding(String devId, long dpCode, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_BIND_REMOVE, "1.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("dpId", dpCode);
        asyncRequestBoolean(apiParams, listener);
    }

    public void listBindCandidates(String deviceId, final Business.ResultListener<ArrayList<SceneBean>> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_BIND_CANDIDATES, "1.0");
        apiParams.putPostData("devId", deviceId);
        asyncArrayList(apiParams, SceneBean.class, listener);
    }

    /**
     * gId is posted as gwId and sid as localSid. None of the five values is checked before
     * posting.
     */
    public void saveRuleBinding(String devId, long dpCode, String gId, String sid, String ruleId, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_BIND_SAVE, "1.0");
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("dpId", dpCode);
        apiParams.putPostData("gwId", gId);
        apiParams.putPostData("localSid", sid);
        apiParams.putPostData("ruleId", ruleId);
        asyncRequestBoolean(apiParams, listener);
    }


    /**
     * The home goes through setGid and ruleId as a field; the response is parsed into one
     * SceneBean.
     */
    public void getRuleDetail(long homeId, String ruleId, final Business.ResultListener<SceneBean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_DETAIL_FIND, "2.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        apiParams.putPostData("ruleId", ruleId);
        asyncRequest(apiParams, SceneBean.class, listener);
    }

    /**
     * Same enable API name as setRuleEnabled, but at version 2.0 with an extra time field. It is
     * sent through asyncRequest with Boolean.class, not asyncRequestBoolean.
     */
    public void enableRuleWithTime(String ruleId, int time, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams("thing.m.linkage.rule.enable", "2.0");
        apiParams.putPostData("ruleId", ruleId);
        apiParams.putPostData("time", time);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    /**
     * The ids list is posted under sortedRuleIds with no empty or duplicate check here, and no
     * setSessionRequire(true) call is made.
     */
    public void sortRules(long homeId, List<String> ids, final Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams("thing.m.linkage.rule.sort", "1.0");
        apiParams.setGid(homeId);
        apiParams.putPostData("sortedRuleIds", ids);
        asyncRequest(apiParams, Boolean.class, listener);
    }


    /**
     * gIds is posted under gwIds in one call, and each element of the response is parsed into
     * SceneIdBean.
     */
    public void allocSceneGroups(List<String> gIds, final ResultListener<ArrayList<SceneIdBean>> listener) {
        ThingApiParams apiParams = new ApiParams("thing.m.device.scene.group.alloc", "1.0");
        apiParams.putPostData("gwIds", gIds);
        asyncArrayList(apiParams, SceneIdBean.class, listener);
    }


    /**
     * Same RES_COVER_LIST name as listResCovers: version 2.0 here yields one SceneAppearance,
     * while 1.0 yields a list of strings.
     */
    public void getResCover(final ResultListener<SceneAppearance> listener) {
        ThingApiParams apiParams = new ApiParams(RES_COVER_LIST,"2.0");
        apiParams.setSessionRequire(true);
        asyncRequest(apiParams, SceneAppearance.class, listener);
    }

    public void listResCovers(final ResultListener<ArrayList<String>> listener) {
        ThingApiParams apiParams = new ApiParams(RES_COVER_LIST, "1.0");
        apiParams.setSessionRequire(true);
        asyncArrayList(apiParams, String.class, listener);
    }

    /**
     * The time window and page size are always posted, and the page comes back as a single
     * SceneLogResBean.
     */
    public void queryLogInfo(long homeId, long startTime, long endTime, int size, String lastId, long lastTime, final ResultListener<SceneLogResBean> listener) {
        ThingApiParams apiParams = new ApiParams(LOG_INFO_QUERY, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        apiParams.putPostData("startTime", startTime);
        apiParams.putPostData("endTime", endTime);
        apiParams.putPostData("size", size);
        // Both cursor fields are sent only when lastId is non-empty and lastTime is non-zero. A
        // first page with lastId null and lastTime 0 sends neither. lastId "abc" with lastTime 0
        // also sends neither, so that call looks exactly like a first-page request.
        if (!TextUtils.isEmpty(lastId) && lastTime != 0) {
            apiParams.putPostData("lastId", lastId);
            apiParams.putPostData("lastRecordTime",lastTime);
        }
        asyncRequest(apiParams, SceneLogResBean.class, listener);
    }


    /**
     * Same paging fields as queryLogInfo, plus devId to narrow the log to one device.
     */
    public void queryLogInfoByDevice(long homeId, String deviceId, long startTime, long endTime, int size, String lastId, long lastTime, final ResultListener<SceneLogResBean> listener) {
        ThingApiParams apiParams = new ApiParams(LOG_INFO_DEV_QUERY, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        apiParams.putPostData("devId", deviceId);
        apiParams.putPostData("startTime", startTime);
        apiParams.putPostData("endTime", endTime);
        apiParams.putPostData("size", size);
        // Same cursor rule as queryLogInfo: a half-set cursor is dropped as a whole.
        if (!TextUtils.isEmpty(lastId) && lastTime != 0) {
            apiParams.putPostData("lastId", lastId);
            apiParams.putPostData("lastRecordTime",lastTime);
        }
        asyncRequest(apiParams, SceneLogResBean.class, listener);
    }

    public void queryLogDetails(long homeId, String id, long startTime, long endTime, long type, final ResultListener<ArrayList<SceneLogDetailBean>> listener) {
        ThingApiParams apiParams = new ApiParams(LOG_DETAIL_QUERY, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(homeId);
        // id is posted as eventId and type as returnType; the response is a list of
        // SceneLogDetailBean.
        apiParams.putPostData("eventId", id);
        apiParams.putPostData("startTime", startTime);
        apiParams.putPostData("endTime", endTime);
        apiParams.putPostData("returnType", type);
        asyncArrayList(apiParams, SceneLogDetailBean.class, listener);
    }

    /**
     * Marked deprecated. It posts only showFahrenheit at version 2.0, with no home attached.
     */
    @Deprecated
    public void listEnvConditions(boolean isFahrenheit, final Business.ResultListener<ArrayList<ConditionRespBean>> listener) {
        ThingApiParams apiParams = new ApiParams(CONDITION_ENV, "2.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("showFahrenheit", isFahrenheit);
        asyncArrayList(apiParams, ConditionRespBean.class, listener);
    }

    /**
     * Both coordinates are parsed with Double.parseDouble, so null throws NullPointerException and
     * non-numeric text throws NumberFormatException before any request is built.
     */
    public void getCityByPosition(String longitude, String latitude, final Business.ResultListener<PlaceFacadeBean> listener) {
        ThingApiParams apiParams = new ApiParams(CITY_INFO_POSITION, "1.0");
        // Each value is rounded to four places half-up and sent as a string. "120.123456" becomes
        // 120.1235 and goes out as "120.1235", while "30.5" stays "30.5" because the double keeps
        // no trailing zeros.
        apiParams.putPostData("lon", String.valueOf(roundDouble(Double.parseDouble(longitude), 4, BigDecimal.ROUND_HALF_UP)));
        apiParams.putPostData("lat", String.valueOf(roundDouble(Double.parseDouble(latitude), 4, BigDecimal.ROUND_HALF_UP)));
        asyncRequest(apiParams, PlaceFacadeBean.class, listener);
    }

    // Rounds the value to the given number of decimal places using a BigDecimal rounding mode.
    public static double roundDouble(double value, int scale, int roundingMode) {
        // BigDecimal.valueOf goes through Double.toString, so 2.00005 rounds half-up to 2.0001
        // instead of being skewed by its binary form. NaN or an infinite value throws
        // NumberFormatException, and an unknown roundingMode throws IllegalArgumentException.
        return BigDecimal.valueOf(value).setScale(scale, roundingMode).doubleValue();
    }

    /**
     * Looks up a city by its numeric id; no home and no setSessionRequire(true) call.
     */
    public void getCityById(long cityId, final Business.ResultListener<PlaceFacadeBean> listener) {
        ThingApiParams apiParams = new ApiParams(CITY_INFO_ID, "1.0");
        apiParams.putPostData("cityId", cityId);
        asyncRequest(apiParams, PlaceFacadeBean.class, listener);
    }

    /**
     * Triggers one rule by id at version 1.0, with no home attached.
     */
    public void triggerRule(String ruleId, Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_TRIGGER, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.putPostData("ruleId", ruleId);
        asyncRequestBoolean(apiParams, listener);
    }

    public void removeRulesBatch(long gid, String ruleIds, Business.ResultListener<Boolean> listener) {
        ThingApiParams apiParams = new ApiParams(RULE_REMOVE_BATCH, "1.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(gid);
        // ruleIds is passed through as one string; this class neither splits nor joins ids, so the
        // caller builds the whole value.
        apiParams.putPostData("ruleIds", ruleIds);
        asyncRequestBoolean(apiParams, listener);
    }

    /**
     * Same match API as isRecommendLibraryMatched but at version 2.0, with useCache set to
     * Boolean.FALSE on every call.
     */
    public void matchRecommendLibrary(long gid, Business.ResultListener<Boolean> listener){
        ThingApiParams apiParams = new ApiParams(RECOM_LIBRARY_MATCH, "2.0");
        apiParams.setSessionRequire(true);
        apiParams.setGid(gid);
        apiParams.putPostData("useCache", Boolean.FALSE);
        asyncRequestBoolean(apiParams, listener);
    }

    public void setRuleEnabled(boolean enable, String id, ResultListener<Boolean> listener) {
        // The flag chooses between two API names instead of being sent as a field. Both are called
        // at version 1.0 with ruleId, and no setSessionRequire(true) call is made.
        String apiName = enable ? "thing.m.linkage.rule.enable" : "thing.m.linkage.rule.disable";
        ThingApiParams apiParams = new ApiParams(apiName, "1.0");
        apiParams.putPostData("ruleId", id);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void saveRuleWithOptionalClean(boolean needClean, SceneBean scene,  final Business.ResultListener<SceneBean> listener) {
        // When true, the request repeats saveRule's fields and adds needCleanGidSid=true. When
        // false, the call goes to saveRule, so needCleanGidSid is never sent as false. A change to
        // saveRule's fields must be mirrored in this branch.
        if (needClean) {
            ThingApiParams apiParams = new ApiParams(RULE_SAVE, "5.0");
            apiParams.setSessionRequire(true);
            apiParams.putPostData("id", scene.getId());
            apiParams.putPostData("ruleExpr", JSON.toJSONString(scene));
            apiParams.putPostData("needCleanGidSid", needClean);
            asyncRequest(apiParams, SceneBean.class, listener);
        } else {
            saveRule(scene, listener);
        }
    }

}
