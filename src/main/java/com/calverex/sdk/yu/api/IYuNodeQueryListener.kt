/*
 * Callback contract that delivers queried nodes as a list of strings.
 */
package com.calverex.sdk.yu.api

interface IYuNodeQueryListener {
    /**
     * 获取节点列表返回的回调
     */
    fun onQueried(nodes: List<String>)
}
