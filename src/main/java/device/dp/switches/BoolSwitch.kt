/*
 * A map-based switch that uses switch type -1 and adds no behaviour.
 */
package device.dp.switches

class BoolSwitch(
    dpMap: Map<String, Any>
) : SwitchDpMap(-1, dpMap) {

}
