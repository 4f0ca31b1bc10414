/*
 * Uses reflection to list the interface methods a class leaves unimplemented, each in its method
 * string form; the list is empty when every checked method has a body.
 */
package com.calverex.sdk.matterlib;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class UnimplementedMethodFinder {

    public static List<String> findUnimplementedMethods(Class<?> clazz) {
        List<String> unimplementedMethods = new ArrayList<>();

        // Only interfaces the class declares directly are checked, not those reached through
        // superclasses or superinterfaces.
        for (Class<?> interfaceClass : clazz.getInterfaces()) {
            Method[] abstractMethods = interfaceClass.getDeclaredMethods();

            for (Method method : abstractMethods) {
                int modifier = method.getModifiers();

                // Default and static interface methods are not abstract, so they are skipped.
                if (Modifier.isAbstract(modifier) && !Modifier.isPrivate(modifier)) {
                    try {
                        Method matchingMethod = clazz.getMethod(method.getName(),
                                method.getParameterTypes());

                        modifier = matchingMethod.getModifiers();

                        // getMethod also finds inherited public methods, so a match that is still
                        // abstract counts as unimplemented.
                        if (Modifier.isAbstract(modifier)) {
                            unimplementedMethods.add(method.toString());
                        }
                    } catch (NoSuchMethodException e) {
                        unimplementedMethods.add(method.toString());
                    }
                }
            }
        }

        return unimplementedMethods;
    }

}
