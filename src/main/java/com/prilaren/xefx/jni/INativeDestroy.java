/*
 * Pairs creating a native handle as a long with freeing it by that value.
 */
package com.prilaren.xefx.jni;

public interface INativeDestroy {
    long nativeInit();

    void nativeDestroy(long obj);
}
