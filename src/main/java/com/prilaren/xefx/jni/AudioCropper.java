/*
 * Wraps a native handle that opens one audio source, given as a path or a file descriptor, then
 * reports its duration, returns PCM samples and frame bytes, or writes a cropped file. Every time
 * argument is a long divided by _1_SEC_ before the native call. A failed open destroys the handle
 * at once, after which each synchronized accessor sees nativeObj 0 and returns 0, null, -1 or
 * nothing.
 */
package com.prilaren.xefx.jni;

import java.io.FileDescriptor;

public class AudioCropper extends NativeObject {
    // microseconds per second; native side works in seconds
    private static double _1_SEC_ = 1e6;
    /**
     * Reports whether opening the source failed; each constructor overwrites this initial true
     * with the result of the open.
     */
    private boolean destroy = true;

    /**
     * The superclass field initializer has already called nativeInit before this body runs, so the
     * handle exists when the source is opened.
     */
    public AudioCropper(String path) throws UnsatisfiedLinkError {
        synchronized (this) {
            // A negative open result frees the handle right away, so later calls see nativeObj 0
            // instead of using a half-opened source.
            this.destroy = nativeSetDataSource(this.nativeObj, path) < 0;
            if (this.destroy) {
                this.destroy();
            }

        }
    }

    public AudioCropper(FileDescriptor descriptor) throws UnsatisfiedLinkError {
        synchronized (this) {
            // The descriptor is first turned into a path string by the native compat helper, then
            // opened the same way as the path constructor.
            this.destroy = nativeSetDataSource(this.nativeObj, this.nativeCompatPath(descriptor)) < 0;
            if (this.destroy) {
                this.destroy();
            }

        }
    }

    public synchronized double getDuration() {
        if (this.nativeObj == 0L) {
            return 0.0D;
        } else {
            return this.nativeGetDuration(this.nativeObj);
        }
    }

    /**
     * Both bounds become seconds, e.g. 2500000 becomes 2.5; count is passed through unchanged.
     */
    public synchronized short[] getPCMArray(long startTimeUs, long endTimeUs, int count) {
        if (this.nativeObj == 0L) {
            return null;
        } else {
            return this.nativeGetPCMArray(this.nativeObj, startTimeUs / _1_SEC_, endTimeUs / _1_SEC_, count);
        }
    }

    public synchronized void prepare(long timeUs) {
        if (this.nativeObj == 0L) {
            return;
        } else {
            this.nativePreparePlay(this.nativeObj, timeUs / _1_SEC_);
        }
    }

    public boolean isDestroy() {
        return this.destroy;
    }

    public synchronized byte[] readNextFrame() {
        return this.nativeObj == 0L ? null : this.nativeReadFrame(this.nativeObj);
    }

    /**
     * Same as the no-argument read, but hands the native side a time in seconds.
     */
    public synchronized byte[] readNextFrame(long timeUs) {
        if (this.nativeObj == 0L) {
            return null;
        } else {
            return this.nativeReadFrameByTime(this.nativeObj, timeUs / _1_SEC_);
        }
    }

    /**
     * Returns -1 without any native call once the handle is gone; otherwise the native result
     * code.
     */
    public synchronized int saveCrop(String outputPath, long startTimeUs, long endTimeUs) {
        if (this.nativeObj == 0L) {
            return -1;
        } else {
            return this.nativeSaveCrop(this.nativeObj, outputPath, startTimeUs / _1_SEC_, endTimeUs / _1_SEC_);
        }
    }

    @Override
    public native void nativeDestroy(long obj);

    private native double nativeGetDuration(long obj);

    private native short[] nativeGetPCMArray(long obj, double startTime, double endTime, int count);

    @Override
    public native long nativeInit();

    private native void nativePreparePlay(long obj, double time);

    private native byte[] nativeReadFrame(long obj);

    private native byte[] nativeReadFrameByTime(long obj, double time);

    private native int nativeSaveCrop(long obj, String outputPath, double startTime, double endTime);

    private native int nativeSetDataSource(long obj, String path);
}
