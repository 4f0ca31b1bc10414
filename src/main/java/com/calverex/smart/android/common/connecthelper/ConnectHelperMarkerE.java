/*
 * Declares an abstract class with no members of its own.
 */
package com.calverex.smart.android.common.connecthelper;

public abstract class ConnectHelperMarkerE {
}
