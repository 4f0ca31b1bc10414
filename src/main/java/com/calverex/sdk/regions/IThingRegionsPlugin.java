/*
 * Empty marker interface that the regions component service registers under.
 */
package com.calverex.sdk.regions;

public interface IThingRegionsPlugin {}
