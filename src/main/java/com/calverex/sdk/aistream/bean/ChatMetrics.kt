/*
 * Holds the timing marks and audio byte counts for one chat event within a session. Every field is
 * mutable and has a default, so a record can be created empty and filled in step by step.
 */
package com.calverex.sdk.aistream.bean

/**
 * Timestamps stay null until set, so null means not recorded. Audio lengths start at 0.
 */
data class ChatMetrics(
    var sessionId: String = "",
    var solutionCode: String = "",
    var eventId: String = "",
    var clientEventStart: Long? = null,             // 用户发送请求的时间(客户端处理)
    var clientEventEnd: Long? = null,               // 用户发送请求结束(客户端处理)
    var serverEventStart: Long? = null,             // 服务器收到请求的时间(服务端处理)
    var serverEventEnd: Long? = null,               // 服务器收到请求结束时间(服务端处理)
    var audioSendStart: Long? = null,        // 音频开始录音
    var firstAsrReceive: Long? = null,      // 第一次asr的时间
    var lastAsrReceive: Long? = null,      //  最后一次asr的时间
    var firstNlgReceive: Long? = null,      //  第一次nlg的时间
    var lastNlgReceive: Long? = null,       //  最后一次nlg的时间
    var firstSkillReceive: Long? = null,    //   第一次skill的时间（可能是空）
    var firstTtsReceive: Long? = null,      // 第一次收到音频的时间
    var lastTtsReceive: Long? = null,       // 最后一次收到音频的时间
    var sendAudioLen: Int = 0,        // 发送的音频大小,字节数
    var receivedAudioLen: Int = 0,    // 接收的音频大小,字节数
)
