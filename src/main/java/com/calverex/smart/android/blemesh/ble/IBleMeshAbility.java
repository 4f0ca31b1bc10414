/*
 * Combines the controller, net-key and proxy contracts into one interface.
 */
package com.calverex.smart.android.blemesh.ble;

public interface IBleMeshAbility extends IBleMeshController, IBleMeshNetKey, IBleMeshProxy {
}
