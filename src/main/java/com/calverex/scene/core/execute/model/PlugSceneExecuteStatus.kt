package com.calverex.scene.core.execute.model

/**
 * What a pluggable manual execution reports.
 */
enum class PlugSceneExecuteStatus {
    /**
     * Only two outcomes; there is no pending or partial state.
     */
    SUCCESS,
    FAILURE
}
