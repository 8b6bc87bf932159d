package com.prilaren.xefx.util;

public interface ResultCallback<T> {
    void result(T t);
}
