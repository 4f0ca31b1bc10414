/*
 * Stand-in for the closed "optimus" service framework: the annotation that names the interface a
 * manager is registered under.
 */
package com.calverex.smart.optimus.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ThingOptimusService {
    Class<?> value();
}
