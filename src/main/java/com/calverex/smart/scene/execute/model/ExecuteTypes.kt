package com.calverex.smart.scene.execute.model

/** Where a scene was run, as the execution record names it. */
enum class ExecuteType(val value: String) {
    EXECUTE_LOCAL("local"),
    EXECUTE_CLOUD("cloud")
}

/** The way one action reached its target. */
enum class ProtocolType(val value: String) {
    /**
     * Used when the path an action took is not known.
     */
    PROTOCOL_UNKNOW("unknown"),
    PROTOCOL_BLE("ble"),
    PROTOCOL_BEACON("beacon"),
    PROTOCOL_MESH("mesh"),
    PROTOCOL_SIG_MESH("sigmesh"),
    PROTOCOL_ZIGBEE("zigbee"),
    PROTOCOL_TCP("tcp"),
    PROTOCOL_MQTT("mqtt")
}

/** What the SDK answered for one action. */
enum class SDKStatus(val value: String) {
    STATUS_SUCCESS("success"),
    STATUS_FAILURE("failure")
}

/** The kind of target of one action. */
enum class TargetType(val value: String) {
    TARGET_DEVICE("device"),
    TARGET_INFRARE("infrared"),
    TARGET_GROUP("group"),
    TARGET_GATEWAY("gateway")
}
