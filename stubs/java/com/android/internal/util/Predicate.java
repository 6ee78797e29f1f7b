/*
 * Stand-in for the Android framework's hidden com.android.internal.util.Predicate, which
 * Fresco 0.x calls and which the SDK 35 framework no longer has.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
