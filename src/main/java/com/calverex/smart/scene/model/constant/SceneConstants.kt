package com.calverex.smart.scene.model.constant

/** A condition that triggers the rule (as opposed to one that only holds). */
const val CONDITION_STYLE_TRIGGER = 1

/** Executors whose entity is one device. */
fun getDeviceTypeActionArray(): Array<String> = arrayOf("dpIssue", "irIssue", "irIssueVii", "dpStep", "toggle")

/** Executors that do nothing when a scene is run by hand. */
fun getNotExecuteArray(): Array<String> = arrayOf("delay")

/** Executors that control a batch of devices listed in the action's relation group. */
fun getScenarioV2BatchControlTypeArray(): Array<String> = arrayOf("batchControl", "standardBatchControl")

/** Executors the phone can run itself, without the cloud. */
val localExecuteArray: Array<String> = arrayOf("dpIssue", "deviceGroupDpIssue", "irIssueVii")

/** Executors a gateway's local scene runs. */
val newLocalExecuteArray: Array<String> = arrayOf("dpIssue", "deviceGroupDpIssue")

/** Executors the phone runs beside the cloud for devices the cloud cannot reach. */
val supplementLocalExecuteArray: Array<String> = arrayOf("dpIssue", "deviceGroupDpIssue")
