/*
 * Keeps one launch session ID per process through a lazily created singleton. The first
 * getAppStartId call makes a new UUID and stores it in preferences, and later calls return the
 * same value until resetAppStartId clears it.
 */
package com.calverex.sdk.log.cfgLog;

import android.text.TextUtils;

import com.calverex.smart.android.base.utils.PreferencesUtil;

public class CfgStartSessionTool {

    private static final String APP_START_ID = "app_start_id";

    public void createAppStartId() {
        APP_LAUNCH_ID = CfgPhoneUtils.createUUID();
        PreferencesUtil.set(APP_START_ID, APP_LAUNCH_ID);
    }

    private String APP_LAUNCH_ID = null;

    /**
     * 获取应用启动会话id
     */
    public String getAppStartId() {
        if (APP_LAUNCH_ID == null) {
            createAppStartId();
        } else if (TextUtils.isEmpty(APP_LAUNCH_ID)) {
            APP_LAUNCH_ID = PreferencesUtil.getString(APP_START_ID);
        }
        return APP_LAUNCH_ID;
    }

    public void resetAppStartId() {
        APP_LAUNCH_ID = null;
    }

    private CfgStartSessionTool() {

    }

    public static CfgStartSessionTool getInstance() {
        return INSTANCE_HOLDER.INSTANCE;
    }

    public static final class INSTANCE_HOLDER {
        private static final CfgStartSessionTool INSTANCE = new CfgStartSessionTool();

        private INSTANCE_HOLDER() {
        }
    }
}
