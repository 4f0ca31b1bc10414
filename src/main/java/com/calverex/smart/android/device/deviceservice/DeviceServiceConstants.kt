/*
 * Fixed string tags, one per device-service message kind, kept as compile-time constants so every
 * caller shares one spelling.
 */
package com.calverex.smart.android.device.deviceservice

object DeviceServiceConstants {
     const val SERVICE_SYNC = "svcSync"
     const val SERVICE_DISCOVERY = "svcDiscovery"
     const val SERVICE_RESPONSE = "svcResp"
     /**
      * Confirm and cancel each pair with a separate Ack tag.
      */
     const val SERVICE_CONFIRM = "svcConfirm"
     const val SERVICE_CONFIRM_ACK = "svcConfirmAck"
     const val SERVICE_CANCEL = "svcCancel"
     const val SERVICE_CANCEL_ACK = "svcCancelAck"
     const val SERVICE_NOTIFY = "svcNotify"
}
