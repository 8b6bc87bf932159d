/*
 * Base for classes whose state lives in a native handle: the field initializer calls nativeInit
 * before any subclass constructor body, and destroy frees the handle once and zeroes nativeObj, so
 * the zero checks in subclasses turn later calls into no-ops.
 */
package com.prilaren.xefx.jni;

import java.io.FileDescriptor;

public abstract class NativeObject implements INativeDestroy {
    protected long nativeObj = this.nativeInit();

    public synchronized long getNativeObj() {
        return this.nativeObj;
    }

    public synchronized void destroy() {
        if (this.nativeObj == 0L) {
            return;
        } else {
            this.nativeDestroy(this.nativeObj);
            this.nativeObj = 0L;
        }
    }

    /**
     * Frees the handle at finalization if no caller has already called destroy.
     */
    @Override
    protected void finalize() throws Throwable {
        if (this.nativeObj != 0L) {
            this.destroy();
        }

        super.finalize();
    }

    /**
     * Uses the current handle, which is 0 after destroy.
     */
    public String nativeCompatPath(FileDescriptor descriptor) {
        return this.nativeCompatPath(this.nativeObj, descriptor);
    }

    public native String nativeCompatPath(long obj, FileDescriptor descriptor);
}
