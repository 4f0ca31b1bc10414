/*
 * Classifies API names as high or low priority for network requests, and both checks answer false
 * whenever ThingSmartNetWork.enableNetworkPriority() is off. setNetworkPriority stores caller
 * lists. A non-null list replaces the built-in defaults for its side, and a null list brings those
 * defaults back. The high and low checks run independently of each other.
 */
package com.calverex.smart.android.network.util

import com.calverex.smart.android.common.utils.L
import com.calverex.smart.android.network.ThingSmartNetWork

object DefaultNetworkPriorityConfig {
    private const val TAG = "Business DefaultNetworkPriorityConfig"
    /**
     * Null means not configured, which selects the defaults below; any non-null list, even an
     * empty one, is used on its own.
     */
    private var sLowPriorityApis: List<String>? = null
    private var sHighPriorityApis: List<String>? = null

    private val DEFAULT_HIGH_PRIORITY_APIs = mutableListOf(
        "smartlife.m.activity.info.get",
        "smartlife.m.api.batch.invoke",
        "smartlife.m.mesh.relation.list",
        "smartlife.m.product.info.get",
        "smartlife.m.device.latest.product.warn.info",
        "smartlife.m.app.version.upgrade",
        "m.life.group.location.list",
        "smartlife.m.location.extend.list",
        "m.life.app.smart.local.device.list",
        "smartlife.m.iconfont.version.get"
    )


    private val DEFAULT_LOW_PRIORITY_APIs = mutableListOf(
        "m.hades.app.real.time.log",
    )

    private fun isDefaultHighPriorityApi(api: String): Boolean {
        return DEFAULT_HIGH_PRIORITY_APIs.contains(api)
    }

    private fun isDefaultLowPriorityApi(api: String): Boolean {
        return DEFAULT_LOW_PRIORITY_APIs.contains(api)
    }


    /**
     * 判断是否高优先级
     */
    @JvmStatic
    fun isHighPriorityApi(api: String): Boolean {
        // The switch is queried on every call and nothing here caches it.
        if (!ThingSmartNetWork.enableNetworkPriority()) {
            return false
        }

        // A non-null list is final. For example, after setNetworkPriority(null, emptyList()),
        // "smartlife.m.product.info.get" misses here, skips the default fallback and returns
        // false.
        if (sHighPriorityApis?.contains(api) == true) {
            L.d(TAG, "isHighPriorityApi: $api")
            return true
        }

        if (sHighPriorityApis == null) {
            // apply returns the Boolean receiver unchanged, so the lookup result is returned while
            // only hits are logged.
            return isDefaultHighPriorityApi(api).apply {
                if (this) L.i(TAG, "is default HighPriorityApi: $api")
            }
        }

        return false
    }

    /**
     * 判断是否低优先级
     */
    @JvmStatic
    fun isLowPriorityApi(api: String): Boolean {
        if (!ThingSmartNetWork.enableNetworkPriority()) {
            return false
        }

        if (sLowPriorityApis?.contains(api) == true) {
            L.d(TAG, "isLowPriorityApi: $api")
            return true
        }

        if (sLowPriorityApis == null) {
            return isDefaultLowPriorityApi(api).apply {
                if (this) L.i(TAG, "is default LowPriorityApi: $api")
            }
        }

        return false
    }

    @JvmStatic
    fun setNetworkPriority(lowPriorityApis: List<String>?, highPriorityApis: List<String>?) {
        // Both sides are replaced together, so passing null for one side resets it to its defaults
        // even if it was set earlier.
        sLowPriorityApis = lowPriorityApis
        sHighPriorityApis = highPriorityApis
    }
}
