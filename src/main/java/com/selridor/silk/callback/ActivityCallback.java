/*
 * A single-method callback that receives a typed activity, so it can be written as a lambda.
 */
package com.selridor.silk.callback;

/**
 * A callback run with the activity whose lifecycle event fired.
 */
public interface ActivityCallback<T> {
    void run(T activity);
}
