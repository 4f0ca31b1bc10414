/*
 * Mutable record of labels, names, numeric IDs, versions and other identifying strings; every
 * field defaults to an empty string or zero except location, which starts as "XX".
 */
package com.calverex.sdk.matter.clusters

data class BasicInfo(
    var nodeLabel: String = "",
    var productName: String = "",
    var vendorName: String = "",
    var vendorId: Int = 0,
    var productId: Int = 0,
    var hardwareVersion: Int = 0,
    var softwareVersion: Int = 0,
    var location: String = "XX",
    var hardwareVersionString: String = "",
    var softwareVersionString: String = "",
    var uniqueId: String = "",
    var productUrl: String = "",
    var serialNumber: String = "",
    var productLabel: String = "",
    var partNumber: String = "",
    var manufacturingDate: String = ""
)
