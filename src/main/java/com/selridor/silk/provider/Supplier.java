/*
 * Declares a factory whose get returns a value of type T.
 */
package com.selridor.silk.provider;

public interface Supplier<T> {
    T get();
}
