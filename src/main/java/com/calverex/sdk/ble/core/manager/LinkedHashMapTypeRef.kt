/*
 * Type token that lets fastjson parse dps JSON into a LinkedHashMap<String, Any?>.
 */
package com.calverex.sdk.ble.core.manager

import com.alibaba.fastjson.TypeReference
import java.util.LinkedHashMap

class LinkedHashMapTypeRef : TypeReference<LinkedHashMap<String, Any?>>()
