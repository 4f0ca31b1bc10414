/*
 * Connection state of one server device inside a ServiceResponse.
 */
package com.calverex.smart.android.device.deviceservice.bean

import com.alibaba.fastjson.annotation.JSONField

class ConnectStatus {
    /**
     * fastjson maps this to the key stat.
     */
    @JSONField(name = "stat")
    var status: Int=0
    var devId: String = ""

    override fun toString(): String {
        return "ConnectStatus(devId='$devId', status=$status)"
    }
}
