/*
 * Looks up per-client keys and caches names by type. For clientType 2 the lookups return the
 * current user's sid; otherwise they read the local key from the cached device record. A separate
 * map holds names stored with putUserName.
 */
package com.calverex.sdk.aistream.helper

import android.text.TextUtils
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.user.api.IBaseUser
import com.calverex.smart.interior.api.IThingDevicePlugin
import java.util.concurrent.ConcurrentHashMap

object UserNameHelper {

    private val userNameMap = ConcurrentHashMap<String, String>()

    @JvmStatic
    fun getLocalKey(clientType: Int, deviceId: String?): String? {
        // Returns null when the user service is missing, when the device id is null or empty, or
        // when no cached device record exists.
        if (clientType == 2) {
            val userInstance = PluginManager.service(IBaseUser::class.java)
            return userInstance?.sid
        } else if (!TextUtils.isEmpty(deviceId)) {
            val devRespBean = PluginManager.service(IThingDevicePlugin::class.java)
                .devListCacheManager
                .getDevRespBean(deviceId)

            if (devRespBean != null) {
                return devRespBean.localKey
            }
        }
        return null
    }

    @JvmStatic
    fun getUserName(clientType: Int, deviceId: String?): String? {
        // Returns the same value as getLocalKey for the same arguments and does not read
        // userNameMap.
        if (clientType == 2) {
            val userInstance = PluginManager.service(IBaseUser::class.java)
            return userInstance?.sid
        } else if (!TextUtils.isEmpty(deviceId)) {
            val devRespBean = PluginManager.service(IThingDevicePlugin::class.java)
                .devListCacheManager
                .getDevRespBean(deviceId)

            if (devRespBean != null) {
                return devRespBean.localKey
            }
        }
        return null
    }

    fun putUserName(type: String, name: String) {
        userNameMap[type] = name
    }

    fun getUserName(type: String): String {
        // A type that was never stored yields an empty string rather than null.
        return userNameMap[type] ?: ""
    }
}
