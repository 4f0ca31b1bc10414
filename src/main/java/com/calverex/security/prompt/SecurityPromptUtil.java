/*
 * Static helpers for the current process name and the running activity. The name comes from
 * Application.getProcessName() on Android P and later or from ActivityThread by reflection, with a
 * scan of running processes by pid as fallback; the activity is read from ActivityThread's records
 * by reflection.
 */
package com.calverex.security.prompt;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.ArrayMap;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class SecurityPromptUtil {

    public static String getProcessName(Context context) {
        // An empty result, whether from a reflection failure or a null name, triggers the
        // ActivityManager fallback.
        String processName = getProcessNameFromActivityThread();
        if (TextUtils.isEmpty(processName)) {
            int pid = android.os.Process.myPid();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (mActivityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcessList = mActivityManager.getRunningAppProcesses();
                if (null != runningAppProcessList) {
                    for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcessList) {
                        if (appProcess.pid == pid) {
                            return appProcess.processName;
                        }
                    }
                }
            }
        }
        // Reached when the first lookup succeeded or when the fallback found no matching pid, in
        // which case the empty or null name is returned.
        return processName;
    }

    public static String getProcessNameFromActivityThread() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Method currentProcessName = activityThread.getDeclaredMethod("currentProcessName", (Class<?>[]) null);
            // Invokes the static currentProcessName method; any failure, including a missing
            // method, yields an empty string rather than an exception.
            return (String) currentProcessName.invoke(null, (Object[]) null);
        } catch (Throwable t) {
            return "";
        }
    }

    public static Activity getRunningActivity() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Object activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = activityThreadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            final ArrayMap activities = (ArrayMap) activitiesField.get(activityThread);
            // Returns the first record whose paused flag is false, in the map's iteration order;
            // if none qualifies the loop ends and the method throws.
            for (Object activityRecord : activities.values()) {
                Class activityRecordClass = activityRecord.getClass();
                Field pausedField = activityRecordClass.getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(activityRecord)) {
                    Field activityField = activityRecordClass.getDeclaredField("activity");
                    activityField.setAccessible(true);
                    return (Activity) activityField.get(activityRecord);
                }
            }
        } catch (Exception e) {
            // Any reflection failure, including a null activity map, is rethrown unchecked, so
            // callers must be ready for a RuntimeException either way.
            throw new RuntimeException(e);
        }
        throw new RuntimeException("Didn't find the running activity");
    }
}
