/*
 * Declares an empty abstract class with no fields or methods.
 */
package com.calverex.smart.android.common.scanhelper;

public abstract class ScanHelperBase {
}
