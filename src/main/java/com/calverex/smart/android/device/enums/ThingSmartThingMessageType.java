package com.calverex.smart.android.device.enums;

/**
 * The kind of a thing-model message: property, action or event.
 */
public enum ThingSmartThingMessageType {
    /**
     * Nothing here fixes a wire value for a kind, so only the constant names carry meaning.
     */
    PROPERTY, ACTION, EVENT
}
