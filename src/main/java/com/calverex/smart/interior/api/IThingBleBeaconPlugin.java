/*
 * Declares an interface with no methods, so it supplies only a type.
 */
package com.calverex.smart.interior.api;

public interface IThingBleBeaconPlugin {
}
