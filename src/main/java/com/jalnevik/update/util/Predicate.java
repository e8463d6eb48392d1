/*
 * Single-method boolean test on a value of type T.
 */
package com.jalnevik.update.util;

public interface Predicate<T> {
    boolean test(T t);
}
