/*
 * Tracks ThingAiStream instances through soft references so they can be torn down together, either
 * on demand or when the user-listener plugin reports a successful logout. addAiStream registers an
 * instance once, removeAiStream destroys and unregisters one, and getAllAiStreams returns the live
 * instances while pruning cleared references. clearAllResources disconnects and destroys every
 * live instance, empties the list, then asks ThingStreamManager to clear its streams. All of these
 * methods share the one list.
 */
package com.calverex.sdk.aistream.helper

import com.calverex.sdk.aistream.ThingAiStream
import com.calverex.sdk.core.PluginManager
import com.calverex.smart.android.aistream.ThingStreamManager
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.interior.api.IThingUserListenerPlugin
import com.calverex.smart.interior.callback.ILogoutSuccessListener
import java.lang.ref.SoftReference

object ClearResourceHelper {
    private const val TAG = "ai_stream_ClearResourceHelper"
    // 使用 SoftReference 避免内存泄漏
    private val aiStreamRefs = mutableListOf<SoftReference<ThingAiStream>>()

    /**
     * The logout listener is registered once, when the object is first accessed; if no
     * user-listener plugin is available, logout triggers no cleanup.
     */
    init {
        PluginManager.service(IThingUserListenerPlugin::class.java)?.registerLogoutListener(object : ILogoutSuccessListener {
            override fun logoutSuccess() {
                clearAllResources()
            }
        })
    }

    /**
     * 添加ThingAiStream实例到资源管理
     * @param aiStream ThingAiStream实例
     * @return 是否添加成功
     */
    fun addAiStream(aiStream: ThingAiStream): Boolean {
        // 检查是否已存在
        val existingRef = aiStreamRefs.find { it.get() === aiStream }
        // The lookup compares by identity (===), so an equal but distinct instance is still added,
        // while adding the same instance twice returns false.
        if (existingRef != null) {
            return false
        }

        // 使用 SoftReference 避免强引用导致的内存泄漏
        aiStreamRefs.add(SoftReference(aiStream))
        return true
    }

    /**
     * 清理所有 ThingAiStream 实例
     */
    fun clearAllResources() {
        // 逐个销毁 ThingAiStream 实例
        aiStreamRefs.forEach { ref ->
            ref.get()?.let { aiStream ->
                try {
                    L.i(TAG,"Destroying ThingAiStream instance")
                    // 先断开连接
                    if (aiStream.isConnected()) {
                        // Disconnect happens only while connected, and destroy follows; an
                        // exception from either is printed and the loop moves on to the next
                        // instance.
                        aiStream.disconnect()
                    }
                    // 然后销毁实例
                    aiStream.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        // 清空引用列表
        aiStreamRefs.clear()

        // This runs after the list is emptied, whether or not any instance failed to destroy.
        ThingStreamManager.getInstance().clearAllStream()
    }

    /**
     * 获取所有 ThingAiStream 实例（用于手动管理）
     * @return ThingAiStream 实例列表的副本
     */
    fun getAllAiStreams(): List<ThingAiStream> {
        val result = mutableListOf<ThingAiStream>()
        
        // 收集所有有效实例
        aiStreamRefs.forEach { ref ->
            ref.get()?.let { aiStream ->
                result.add(aiStream)
            }
        }
        
        // 清理无效引用
        aiStreamRefs.removeAll { it.get() == null }
        
        return result
    }

    /**
     * 移除指定的 ThingAiStream 实例
     * @param aiStream 要移除的实例
     * @return 是否移除成功
     */
    fun removeAiStream(aiStream: ThingAiStream): Boolean {
        // An explicit iterator lets the matching reference be removed in place; it is removed and
        // true is returned even if destroy throws.
        val iterator = aiStreamRefs.iterator()
        while (iterator.hasNext()) {
            val ref = iterator.next()
            if (ref.get() === aiStream) {
                try {
                    // 销毁实例
                    ref.get()?.destroy()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                iterator.remove()
                return true
            }
        }
        return false
    }

}
