/*
 * Stand-in for androidx.core's Supplier (served only as an Android archive): the one member the
 * home requests call.
 */
package androidx.core.util;

public interface Supplier<T> {
    T get();
}
