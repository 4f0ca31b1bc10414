/*
 * Lists the possible results of trying to execute a scene, from executable to exception.
 */
package com.calverex.smart.scene.execute.model

enum class ExecuteStatus {
    /**
     * 可以执行
     */
    EXECUTE_CAN_DO,
    /**
     * 所有设备离线
     */
    EXECUTE_ALL_OFFLINE,

    /**
     * 所有设备都被移除
     */
    EXECUTE_ALL_REMOVE,

    EXECUTE_PUSH_COMPLETE,

    /**
     * 执行异常
     */
    EXECUTE_EXCEPTION
}
