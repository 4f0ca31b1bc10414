/*
 * Maps each condition entity kind to a fixed integer type code; codes are explicit rather than
 * ordinals, so reordering the constants leaves every code unchanged.
 */
package com.calverex.scene.core.enumerate

/**
 * 条件实体类型枚举类
 */
internal enum class ConditionEntityType(val type: Int) {
    MANUAL(99),

    WEATHER(3),

    /**
     * 日出日落定时器
     */
    SUN_RISE_SET(16),

    /**
     * 常规定时器
     */
    TIMER(6),

    DEVICE(1),

    /**
     * 人体感应
     */
    PIR(7),

    CONDITION_CALCULATE(13),

    /**
     * 回家
     */
    LOCK_MEMBER_GO_HOME(11),

    /**
     * 地理围栏
     */
    GEOFENCE(10),

    /**
     * 人脸检测
     */
    FACE_DETECT(9),

    KAFKA(23),

    /**
     *  设备关联布防/撤防
     */
    ARMED_STATE(12);
}
