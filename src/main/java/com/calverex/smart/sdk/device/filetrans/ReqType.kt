package com.calverex.smart.sdk.device.filetrans

/**
 * GET: the device fetches files from the app; PUT: files go to the device.
 */
enum class ReqType {
    /**
     * Named from the device's side: with GET it pulls files from the app.
     */
    GET,
    PUT
}
