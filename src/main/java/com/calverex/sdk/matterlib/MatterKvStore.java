/*
 * Gives static access to a Matter key-value store backed by MMKV, with a separate file for each
 * logged-in user. Each accessor first fetches the manager, which is rebuilt when the logged-in uid
 * differs from the one it was built for. When no manager exists, each accessor logs a warning and
 * then returns its default or does nothing.
 */
package com.calverex.sdk.matterlib;

import android.app.Application;
import android.text.TextUtils;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.ThingSmartSdk;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.utils.L;
import com.calverex.smart.android.user.api.IBaseUser;

/**
 * MMKV 工具，请务必以获取Manager开始操作KV
 */
public class MatterKvStore {
    public static final String kvFileName = "thing_matter_kv";
    /**
     * Built lazily by getManager and dropped by resetManager.
     */
    public static volatile MMKVManager instance = null;

    /**
     * Uid the current instance was built for; empty for the shared file used when no user is
     * logged in.
     */
    public static volatile String currentUid = "";

    public static MMKVManager getManager() {
        IBaseUser baseUser = PluginManager.service(IBaseUser.class);
        if (null == instance || (baseUser != null && !currentUid.equals(baseUser.getUid()))) {
            synchronized (PreferencesUtil.class) {
                // The check runs again under the lock so that threads which passed the first check
                // together build only one manager.
                if (null == instance || (baseUser != null && !currentUid.equals(baseUser.getUid()))) {
                    Application application = ThingSmartSdk.getApplication();
                    if (baseUser != null && baseUser.isLogin()) {
                        // A logged-in user with an empty uid leaves the instance unchanged, and it
                        // may still be null.
                        if (!TextUtils.isEmpty(baseUser.getUid())) {
                            currentUid = baseUser.getUid();
                            // For example, uid 42 gives the file thing_matter_kv42.
                            String fileName = kvFileName + baseUser.getUid();
                            instance = new MMKVManager(application, fileName, false);
                        }
                    } else {
                        currentUid = "";
                        // Without a login, all callers share the plain file name.
                        instance = new MMKVManager(application, kvFileName, false);
                    }

                }
            }
        }
        return instance;
    }

    public static String getString(String key) {

        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return "";
        }
        // A missing key and a missing manager both give an empty string.
        return manager.getString(key, "");
    }


    public static String getStringOrDefault(String key, String defaultValue) {
        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return defaultValue;
        }
        return manager.getString(key, defaultValue);
    }

    /**
     * Behaves the same as putString.
     */
    public static void storeString(String key, String value) {

        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return;
        }
        manager.putString(key, value);
    }

    public static void resetManager() {
        synchronized (MatterKvStore.class) {
            // Clears the current file's contents before dropping the manager, so the next
            // getManager call builds a fresh one.
            if (instance != null) {
                instance.clear();
            }
            instance = null;
        }
    }

    public static void putString(String key, String value) {
        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return;
        }
        manager.putString(key, value);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return defaultValue;
        }
        return manager.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return;
        }
        manager.putBoolean(key, value);
    }

    public static void removeKey(String key) {
        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return;
        }
        manager.remove(key);
    }

    public static void clearAll() {

        // Empties the current user's file but keeps the manager in place.
        MMKVManager manager = getManager();
        if (manager == null) {
            L.w("mmkv", "MMKVManager is null");
            return;
        }
        manager.clear();
    }
}
