/*
 * Builds one analytics record per call and uploads it. The event method fills a CfgBigData with a
 * fresh event ID, a timestamp, the caller's attributes and device infos tagged with the launch
 * session ID. It serializes the record as a one-element JSON array and passes it to the shared
 * CfgLogStatBusiness. Results go to the caller's listener, which may be null. The enum holds the
 * single instance and its uploader.
 */
package com.calverex.sdk.log.cfgLog;

import com.alibaba.fastjson.JSON;
import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.http.BusinessResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * 统计入口
 */

public enum CfgEventAnalysisImpl {
    INSTANCE;
    private static final String TAG = "EventAnalysisImpl";


    private final CfgLogStatBusiness cfgLogStatBusiness;

    CfgEventAnalysisImpl() {
        cfgLogStatBusiness = new CfgLogStatBusiness();
    }

    public static String createUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * 事件埋点
     */
    public void event(String eventTag, String event, Map<String, Object> attributes, final Business.ResultListener<Boolean> listener) {
        // Uses the minimal info set: with withSystem false and no infos, only env, utc and
        // sessionID are sent.
        event(eventTag, event, false, attributes, null, listener);
    }

    /**
     * 事件埋点
     *
     * @param withSystem 是否附带系统信息
     * @param attributes 业务属性信息
     * @param infos      自定义属性信息
     */
    public void event(String eventTag, String event, boolean withSystem, Map<String, Object> attributes, Map<String, Object> infos, final Business.ResultListener<Boolean> listener) {

        if (attributes == null) {
            attributes = new HashMap<>(12);
        }
        CfgBigData data = new CfgBigData();
        //创建事件ID
        data.setEventID(createUUID());

        data.setEventTag(eventTag);

        data.setEvent(event);

        //时间戳
        if (attributes.containsKey("cfg_timestamp")) {
            // Removing the key keeps cfg_timestamp out of the uploaded attributes and also changes
            // the caller's map. The value is stringified as it is, so a Long 1234L becomes "1234".
            data.setTimestamp(String.valueOf(attributes.remove("cfg_timestamp")));
        } else {
            data.setTimestamp(String.valueOf(System.currentTimeMillis()));
        }


        data.setAttributes(attributes);

        if (infos == null) {
            infos = CfgPhoneInfo.getInfo(withSystem);
        }
        //增加会话ID
        infos.put("sessionID", CfgStartSessionTool.getInstance().getAppStartId());

        data.setInfos(infos);
        final List<CfgBigData> list = new ArrayList<>();
        list.add(data);

        String postData = JSON.toJSONString(list);
        cfgLogStatBusiness.reportLog(postData, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse bizResponse, Boolean apiResult, String errorMessage) {
                if (null != listener) {
                    listener.onFailure(bizResponse, apiResult, errorMessage);
                }
            }

            @Override
            public void onSuccess(BusinessResponse bizResponse, Boolean apiResult, String errorMessage) {
                if (null != listener) {
                    listener.onSuccess(bizResponse, apiResult, errorMessage);
                }
            }
        });
    }


}
