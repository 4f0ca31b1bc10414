package com.calverex.smart.components.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a component; {@link #value()} is the interface that PluginManager.service looks it up by.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThingComponentsService {
    /**
     * RUNTIME retention keeps the annotation readable by reflection when the component is looked
     * up.
     */
    Class<?> value();
}
