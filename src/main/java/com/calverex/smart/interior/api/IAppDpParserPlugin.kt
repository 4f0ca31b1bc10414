package com.calverex.smart.interior.api

import com.calverex.smart.dp.parser.api.IDeviceDpParser
import com.calverex.smart.sdk.bean.DeviceBean
import com.calverex.smart.sdk.bean.GroupBean

/**
 * Cache of DP model parsers keyed by device id or group id.
 */
interface IAppDpParserPlugin {
    /**
     * Update device DP model parser cache
     *
     * @param deviceBean device information
     * @return cached model
     */
    fun update(deviceBean: DeviceBean): IDeviceDpParser

    /**
     * Update group DP model parse cache
     *
     * @param groupBean group device information
     * @return cached model
     */
    fun update(groupBean: GroupBean): IDeviceDpParser

    /**
     * Get DP model parser
     * Notice: If the cache of the DP model parser is obtained empty, please call @see {@link com.calverex.smart.interior.api.IAppDpParserPlugin#update} Update the cache
     *
     * @param id device id OR group id
     * @return cached model
     */
    fun getParser(id: String): IDeviceDpParser?

    /**
     * Delete DP model parser cache
     *
     * @param id device id OR group id
     */
    fun remove(id: String)

    /**
     * Delete all DP model parser caches
     *
     * @param ids device id OR group id
     */
    fun removeAll(ids: List<String>)

}
