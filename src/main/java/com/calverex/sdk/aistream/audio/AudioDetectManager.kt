/*
 * Owns one shared voice-activity detector and the audio engine behind it, and builds them lazily
 * on a worker thread. initEngine queues each caller's callback while a build is running,
 * initEngineInternal does the build, and notifyCallbacks drains the queue with the outcome.
 * startDetector chains onto initEngine and, on success, starts the detector with a listener that
 * forwards events to the caller and drops chunks shorter than 200 ms. A non-null currentVADManager
 * serves as the ready marker, so destroyDetector clearing it makes the next start rebuild.
 */
package com.calverex.sdk.aistream.audio

import com.calverex.smart.android.base.ThingSmartSdk
import com.calverex.smart.android.common.task.ThingExecutor
import com.calverex.smart.android.common.utils.L
import com.calverex.smart.audioengine.ThingAudioEngineManager
import com.calverex.smart.audioengine.ThingVoiceDetectorManager
import com.calverex.smart.audioengine.api.ThingVoiceDetectorInterface
import com.calverex.smart.audioengine.callback.ThingAudioEngineListener
import com.calverex.smart.audioengine.callback.ThingVoiceDetectorListener
import com.calverex.smart.avlogger.ThingAvLoggerManager
import kotlin.LazyThreadSafetyMode
import kotlin.jvm.JvmStatic

class AudioDetectManager private constructor() {
    /**
     * Written by the worker thread when a build ends and read by callers; volatile so callers see
     * the reset without taking a lock.
     */
    @Volatile private var isInitializing = false
    /**
     * Guarded by its own monitor. initEngine fills it and notifyCallbacks empties it in one step.
     */
    private val pendingCallbacks = mutableListOf<InitEngineCallback>()
    /**
     * Non-null once getVoiceDetector has returned and create has been called; initEngine treats
     * non-null as already initialized.
     */
    private var currentVADManager: ThingVoiceDetectorInterface? = null
    companion object {
        @JvmStatic
        val _instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AudioDetectManager() }
        private const val TAG = "ai_stream_AudioEngine"
        @JvmStatic
        val sampleRate = 16000
        val instance:AudioDetectManager
            @JvmStatic
            get() = _instance
    }

    /**
     * Stops and destroys the detector, then clears the field so the next initEngine builds a new
     * one; does nothing when no detector exists.
     */
    fun destroyDetector() {
        L.d(TAG, "destroyDetector()")
        currentVADManager?.stop()
        currentVADManager?.destroy()
        currentVADManager = null
    }

    /**
     * 初始化音频引擎（异步版本）
     * 1. 在后台线程执行初始化，避免阻塞主线程
     * 2. 初始化进行中时再次调用，回调会加入等待列表，初始化完成后统一通知
     * 3. 支持检查是否正在初始化中，避免重复请求
     * @param callback 初始化完成回调（可选）
     */
    fun initEngine(callback: InitEngineCallback? = null) {
        // 如果已经初始化，直接返回
        if (currentVADManager != null) {
            L.d(TAG, "initEngineAsync() currentVADManager is not null")
            // On this path the callback runs synchronously on the caller's thread, not on the
            // worker.
            callback?.onInitSuccess()
            return
        }

        // 将回调加入列表
        callback?.let {
            // Queued before the isInitializing check, so a caller arriving during a running build
            // is still notified when that build ends.
            synchronized(pendingCallbacks) {
                pendingCallbacks.add(it)
            }
        }

        // 如果已经在初始化中，不再重复请求
        if (isInitializing) {
            L.d(TAG, "initEngineAsync() engine is initializing, callback added to pending list")
            return
        }

        isInitializing = true
        L.i(TAG, "initEngineAsync() start in background thread")

        // Both branches reset the flag before notifying, so a callback that calls initEngine after
        // a failure can start a fresh attempt instead of being parked in the already drained list.
        ThingExecutor.getInstance().excutorCallerRunsPolicy {
            try {
                initEngineInternal()
                isInitializing = false
                L.i(TAG, "initEngineAsync() completed successfully")
                notifyCallbacks(success = true)
            } catch (e: Throwable) {
                isInitializing = false
                L.e(TAG, "initEngineAsync() failed: ${e.message}")
                e.printStackTrace()
                notifyCallbacks(success = false, errorMsg = e.message ?: "Unknown error")
            }
        }
    }

    /**
     * 执行实际的初始化工作
     * 注意：此方法需要在后台线程调用，避免阻塞主线程
     */
    private fun initEngineInternal() {
        // 再次检查，避免并发问题
        if (currentVADManager != null) {
            // Returns quietly when a detector already exists, which initEngine then reports to
            // waiters as success.
            L.d(TAG, "initEngine() currentVADManager is not null")
            return
        }

        L.i(TAG, "initEngine()")

        // 初始化日志系统
        ThingAvLoggerManager.init()
        ThingAvLoggerManager.getInstance().enableDebug(true)
        ThingAvLoggerManager.getInstance().enableLogReport(true)
        // Any failure here is rethrown before the detector field is touched, so the field stays
        // null and a later call retries the whole build.
        try {
            // 通过反射获取 Builder 并构建音频引擎实例
            ThingAudioEngineManager::class.java.getDeclaredMethod(
                "Builder"
            ).invoke(null).apply {
                (this as ThingAudioEngineManager.Builder).build()
            }
        } catch (e: Exception) {
            L.e(TAG, "initEngine() ThingAudioEngineManager builder build error:${e.message}")
            e.printStackTrace()
            throw RuntimeException("Failed to initialize audio engine: ${e.message}")
        }

        // 初始化音频引擎
        ThingAudioEngineManager.init(ThingSmartSdk.getApplication())
        ThingAudioEngineManager.getInstance().initAudioEngine(object : ThingAudioEngineListener() {
            override fun onError(error: Int) {
                L.e(TAG, "initEngine() onError : $error")
            }
        })
        // Assigned before initialize; a failed initialize destroys it again, so the next call
        // retries.
        currentVADManager = ThingVoiceDetectorManager.getVoiceDetector()
        currentVADManager?.create()
        L.d(TAG, "initEngine() audioEngine create success")

        // 初始化语音活动检测器
        val result = currentVADManager!!.initialize(sampleRate, 1, 0, 4, 200, 500)
        L.i(TAG, "initEngine() initialize result: $result")
        if (result != 0) {
            destroyDetector()
            throw RuntimeException("Failed to initialize voice detector: $result")
        }

        // 应用降噪配置
        val vadResult = currentVADManager?.enableAudioArichmetic("{\"anc\":{\"Enable\":true,\"Level\":2},\"agc\":{\"Enable\":true},\"aec\":{\"Enable\":false}}")
        // This result is only logged; a failure here still counts as a successful initialization.
        L.i(TAG, "VADManager enableAudioArichmetic result: $vadResult")
    }



    /**
     * 通知所有等待的回调
     */
    private fun notifyCallbacks(success: Boolean, errorMsg: String = "") {
        // The snapshot and the clear happen under one lock, and the callbacks run on the copy
        // outside it, so a callback that calls initEngine adds to a fresh list rather than the one
        // being iterated.
        val callbacks = synchronized(pendingCallbacks) {
            pendingCallbacks.toList().also { pendingCallbacks.clear() }
        }
        if (success) {
            // Runs on the worker thread; a callback that blocks
            // delays every other waiter.
            callbacks.forEach { it.onInitSuccess() }
        } else {
            callbacks.forEach { it.onInitFailed(errorMsg) }
        }
    }

    fun startDetector(audioDetectionListener: AudioDetectionListener) {
        L.d(TAG, "startVoiceDetector()")
        // Every start goes through initEngine; when the detector already exists, the start happens
        // right away on the caller's thread.
        initEngine(object : InitEngineCallback {
            override fun onInitFailed(error: String) {
                L.e(TAG, "Audio engine initialization failed: $error")
                // Initialization failures reach the listener as code 39001 together with the
                // exception message.
                audioDetectionListener.onVoiceDetectError(39001, error)
            }

            override fun onInitSuccess() {
                L.d(TAG, "Audio engine initialized successfully")
                currentVADManager?.start(object : ThingVoiceDetectorListener {
                    override fun onVoiceDetected() {
                        audioDetectionListener.onVoiceDetected()
                    }

                    override fun onVoiceEnd() {
                        audioDetectionListener.onVoiceEnd()
                    }

                    override fun onVoiceData(voice: ByteArray?, voiceLength: Int, pcmType: Int) {
                        val sampleRate = AudioDetectManager.sampleRate
                        val voiceTimeLimited = 200
                        // 丢弃时长不足 200ms 的音频数据 (voiceLength counts bytes of 16-bit PCM)
                        if (voiceLength < sampleRate * 2 * voiceTimeLimited / 1000) {
                            L.e(TAG, "onVoiceData：voice length too shot----")
                            return
                        }
                        audioDetectionListener.onVoiceData(voice, voiceLength, pcmType)
                    }

                    override fun onErrorHappened(error: Int) {
                        // Detector errors pass through with their code and no message.
                        audioDetectionListener.onVoiceDetectError(error)
                    }
                })
            }
        })
    }

    fun stopRecord() {
        L.d(TAG, "stopRecord()")

        // Stops only and keeps the detector, so a later startDetector skips re-initialization.
        // retCode is null when no detector exists and is logged as "null".
        val retCode: Int? = currentVADManager?.stop()
        L.i(TAG, "stopRecord() stop:${retCode.toString()}")
    }

    /**
     * 音频检测回调接口，当有音频活动检测到时调用
     */
    interface AudioDetectionListener {
        // 当检测到有声音时回调
        fun onVoiceDetected()

        // 当音频数据可用时回调，可用于录制或分析
        fun onVoiceData(voice: ByteArray?, voiceLength: Int, pcmType: Int)

        // 当检测到声音结束时回调
        fun onVoiceEnd()

        /**
         * errorMessage defaults to null; startDetector fills it only for initialization failures.
         */
        fun onVoiceDetectError(error: Int, errorMessage: String? = null)
    }

    /**
     * 初始化音频引擎回调接口
     * 用于异步初始化时的回调通知
     */
    interface InitEngineCallback {
        /**
         * 初始化成功回调
         */
        fun onInitSuccess()

        /**
         * 初始化失败回调
         * @param error 错误信息
         */
        fun onInitFailed(error: String)
    }
}
