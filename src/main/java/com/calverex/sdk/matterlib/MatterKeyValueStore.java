/*
 * Backs the Matter platform key-value store with an MMKV file chosen by login state. A logged-in
 * user with a uid gets a file named after that uid; anyone else gets the shared file.
 * getMmkvManager opens the manager lazily and swaps it when the uid changes, and reset drops it so
 * the next access resolves it again.
 */
package com.calverex.sdk.matterlib;

import android.content.Context;
import android.text.TextUtils;

import chip.platform.KeyValueStoreManager;

import com.calverex.sdk.core.PluginManager;
import com.calverex.smart.android.base.mmkv.manager.MMKVManager;
import com.calverex.smart.android.base.utils.PreferencesUtil;
import com.calverex.smart.android.common.utils.ThingUtil;
import com.calverex.smart.android.network.ThingSmartNetWork;
import com.calverex.smart.android.user.api.IBaseUser;

public class MatterKeyValueStore implements KeyValueStoreManager {
  public static final String STORAGE_NAME = "MatterKeyValueStorageManager";
  /**
   * Volatile so the double-checked lock in getMmkvManager can read it outside the lock.
   */
  public static volatile MMKVManager mmkvManager = null;
  /**
   * Uid the cached manager was opened for; it is empty for the shared file.
   */
  public static volatile String currentUid = "";

  public static MMKVManager getMmkvManager(){
      final IBaseUser thingUser = PluginManager.service(IBaseUser.class);
      Context application = ThingSmartNetWork.getAppContext();
      if (application == null) {
          application = ThingUtil.getSystemApp();
      }
      // Checked without the lock and again inside it, so concurrent callers open the file only
      // once. A logged-in user with an empty uid opens nothing and keeps the previous manager,
      // which may be null.
      if ((null == mmkvManager
              || (thingUser != null && !currentUid.equals(thingUser.getUid())))) {
          synchronized (PreferencesUtil.class) {
              if ((null == mmkvManager
                      || (thingUser != null && !currentUid.equals(thingUser.getUid())))) {
                  String name;
                  if(thingUser != null && thingUser.isLogin()){
                      if (!TextUtils.isEmpty(thingUser.getUid())){
                          currentUid =thingUser.getUid();
                          name = STORAGE_NAME + thingUser.getUid();
                          mmkvManager = new MMKVManager(application, name, false);
                      }
                  }else {
                      currentUid ="";
                      name = STORAGE_NAME;
                      mmkvManager = new MMKVManager(application, name, false);
                  }
              }
          }
      }
      return mmkvManager;
  }

  public MatterKeyValueStore() {
    getMmkvManager();
  }

  /**
   * Holder idiom: the instance, and with it the first manager lookup, is created on the first
   * getInstance call.
   */
  public static class Holder {
      public static final MatterKeyValueStore INSTANCE = new MatterKeyValueStore();
  }
  public static MatterKeyValueStore getInstance() {
    return Holder.INSTANCE;
  }

  @Override
  public void set(String key, String value) {
    MMKVManager manager = getMmkvManager();
    if (manager != null) {
      manager.putString(key, value);
    }
  }

  @Override
  public String get(String key) {
    MMKVManager manager = getMmkvManager();
    // Returns null both for a missing key and when no manager could be opened.
    return manager == null ? null : manager.getString(key, null);
  }

  @Override
  public void delete(String key) {
    MMKVManager manager = getMmkvManager();
    if (manager != null) {
      manager.remove(key);
    }
  }

  public void clearAll() {
    MMKVManager manager = getMmkvManager();
    if (manager != null) {
      manager.clear();
    }
  }

  public void reset() {
    synchronized (MatterKvStore.class) {
      mmkvManager = null;
    }
  }
}
