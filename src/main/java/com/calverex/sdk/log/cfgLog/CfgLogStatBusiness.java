/*
 * Sends report payloads to the real-time log API through CfgEncryptApiParams, as the post field
 * data, asynchronously and with a Boolean result. The two methods differ only in request priority:
 * -1000 for regular logs and -900 for instant events.
 */
package com.calverex.sdk.log.cfgLog;

import com.calverex.smart.android.network.Business;
import com.calverex.smart.android.network.ThingApiParams;

class CfgLogStatBusiness extends Business {

    public final static String API_REPORT_LOG = "m.hades.app.real.time.log";

    public CfgLogStatBusiness() {

    }

    /**
     * 上报普通日志
     */
    public void reportLog(String data, ResultListener listener) {
        ThingApiParams req = new CfgEncryptApiParams(API_REPORT_LOG, "1.0");
        req.putPostData("data", data);
        req.setPriority(-1000);
        asyncRequestBoolean(req, listener);

    }

    /**
     * 上报及时 日志
     */
    public void reportInstantEvent(String data,ResultListener listener) {
        ThingApiParams req = new CfgEncryptApiParams(API_REPORT_LOG, "1.0");
        req.putPostData("data", data);
        req.setPriority(-900);
        asyncRequestBoolean(req, listener);
    }

}
