package com.calverex.smart.android.base.utils;

import android.content.Context;

import com.calverex.security.prompt.SecurityPromptUtil;

/**
 * The name of the process this code runs in.
 */
public final class ProcessUtils {

    private ProcessUtils() {
    }

    public static String getProcessName(Context context) {
        // The name comes from SecurityPromptUtil, and nothing here caches it.
        return SecurityPromptUtil.getProcessName(context);
    }
}
