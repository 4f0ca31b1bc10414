package com.calverex.smart.home.sdk.api;

/**
 * Hears that a home's relations (rooms, groups, sort order) were updated.
 */
public interface IThingHomeRelationUpdateListener {
    /**
     * Carries no data, so reload the home to see what changed.
     */
    void onRelationUpdate();
}
