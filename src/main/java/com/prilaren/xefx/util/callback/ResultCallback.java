package com.prilaren.xefx.util.callback;

/**
 * One-method callback that hands a single result of type T to its receiver.
 */
public interface ResultCallback<T> {
    void onCallback(T t);
}
