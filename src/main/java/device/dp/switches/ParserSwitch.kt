/*
 * A switch with type -2 whose commands ignore the requested state and send the result of the
 * parser's toggle() to every switch dp id, in key order.
 */
package device.dp.switches

import device.dp.DeviceDpParser
import org.json.JSONObject

/**
 * 使用自定义的parser的开关，使用DeviceDpParser自身的toggle操作
 */
class ParserSwitch(
    private val deviceDpParser: DeviceDpParser,
    dpMap: Map<String, Any>
) : SwitchDpMap(-2, dpMap) {

    override fun getCommands(obj: Any): String {
        val toggleObj = deviceDpParser.toggle()
        val json = JSONObject()
        for(k in switchDpIds){
            json.put(k, toggleObj)
        }
        return json.toString()
    }

}
