/*
 * Serializable pair of a UuidInfo and an EstablishResult, both public and mutable.
 */
package com.calverex.smart.sdk.bean;

import java.io.Serializable;

public class BaseDiscoveryInfo implements Serializable {
    public UuidInfo uuidInfo;
    public EstablishResult establishResult;
}
