package com.calverex.smart.scene.model.constant

/**
 * How a notify action reaches the user.
 */
enum class PushType(val type: String) {
    /**
     * Exact strings; "smsSend" and "SmsSend" differ.
     */
    PUSH_TYPE_APP("appPushTrigger"),
    PUSH_TYPE_SMS("smsSend"),
    PUSH_TYPE_MOBILE("mobileVoiceSend")
}
