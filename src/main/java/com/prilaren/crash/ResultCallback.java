package com.prilaren.crash;

/**
 * Receives the result of a crash-record operation, on the recorder's worker thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
