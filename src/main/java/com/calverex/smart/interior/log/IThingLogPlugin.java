package com.calverex.smart.interior.log;

import java.util.Map;

/**
 * Reports an analytics event, by its id, with its attributes.
 */
public interface IThingLogPlugin {

    /**
     * Attribute values may be of any type, keyed by attribute name.
     */
    void event(String eventId, Map<String, ?> attributes);
}
