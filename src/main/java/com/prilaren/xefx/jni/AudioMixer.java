/*
 * Wraps a native handle that holds several sounds keyed by the int id in SoundInfo and returns
 * frame bytes for a given time. Sounds are added, updated, retimed or deleted by id, while prepare
 * and readNextFrame take a playback time; each SoundInfo time field is divided by _1_SEC_ into
 * seconds for the native call. Every method returns -1, null, 0 or nothing once nativeObj is 0.
 */
package com.prilaren.xefx.jni;

public class AudioMixer extends NativeObject {
    // microseconds per second; native side works in seconds
    private static double _1_SEC_ = 1e6;

    /**
     * Ignores info.fadeIn and info.fadeOut and sends false for both; returns the native result, or
     * -1 when the handle is destroyed.
     */
    public synchronized int addSound(SoundInfo info) {
        return this.nativeObj == 0L ? -1
                : this.nativeAddSound(this.nativeObj, info.id, info.filepath, (double) info.srcBeginTime / _1_SEC_,
                        (double) info.beginTime / _1_SEC_, (double) info.duration / _1_SEC_, info.volume, info.speed,
                        false, false);
    }

    /**
     * Same as addSound but sends true for fade-in and fade-out regardless of the flags in info.
     */
    public synchronized int addSoundFadeInOut(SoundInfo info) {
        return this.nativeObj == 0L ? -1
                : this.nativeAddSound(this.nativeObj, info.id, info.filepath, (double) info.srcBeginTime / _1_SEC_,
                        (double) info.beginTime / _1_SEC_, (double) info.duration / _1_SEC_, info.volume, info.speed,
                        true, true);
    }

    /**
     * Needs only the id; a destroyed handle makes this a no-op.
     */
    public synchronized void deleteSound(int id) {
        if (this.nativeObj == 0L) {
            return;
        } else {
            this.nativeDeleteSound(this.nativeObj, id);
        }
    }

    /**
     * Sends every timing and parameter field of info, including its fade flags, for the sound
     * matching info.id.
     */
    public synchronized void updateSound(SoundInfo info) {
        if (this.nativeObj == 0L) {
            return;
        } else {
            this.nativeUpdateSound(this.nativeObj, info.id, (double) info.srcBeginTime / _1_SEC_,
                    (double) info.beginTime / _1_SEC_, (double) info.duration / _1_SEC_, info.volume, info.speed,
                    info.fadeIn, info.fadeOut);
        }
    }

    /**
     * Sends only the three time fields for info.id; volume, speed and fade flags are not passed.
     */
    public synchronized void updateSoundTime(SoundInfo info) {
        if (this.nativeObj == 0L) {
            return;
        }
        // These long fields are divided without a cast, but long divided by double already yields
        // a double, e.g. 1500000 / 1e6 = 1.5.
        this.nativeSetSoundTime(this.nativeObj, info.id, info.srcBeginTime / _1_SEC_, info.beginTime / _1_SEC_,
                info.duration / _1_SEC_);
    }

    /**
     * Passes timeUs in seconds to the native play preparation; does nothing once the handle is
     * destroyed.
     */
    public synchronized void prepare(long timeUs) {
        if (this.nativeObj == 0L) {
            return;
        }
        this.nativePreparePlay(this.nativeObj, timeUs / _1_SEC_);
    }

    /**
     * Returns null after destroy; otherwise the native frame bytes for timeUs converted to
     * seconds.
     */
    public synchronized byte[] readNextFrame(long timeUs) {
        return this.nativeObj == 0L ? null : this.nativeReadFrame(this.nativeObj, timeUs / _1_SEC_);
    }

    /**
     * Not synchronized, unlike the other accessors; returns 0 when the handle is gone.
     */
    public int getAudioCount() {
        return this.nativeObj == 0L ? 0 : this.nativeGetAudioCount(this.nativeObj);
    }

    private native int nativeAddSound(long obj, int id, String path, double srcBeginTime, double beginTime,
            double duration, float volume, float speed, boolean fadeIn, boolean fadeOut);

    private native void nativeDeleteSound(long obj, int id);

    private native int nativeGetAudioCount(long obj);

    @Override
    public native void nativeDestroy(long obj);

    @Override
    public native long nativeInit();

    private native void nativePreparePlay(long obj, double time);

    private native byte[] nativeReadFrame(long obj, double time);

    private native int nativeReplaceSound(long obj, int oldId, int id, String path, double srcBeginTime,
            double beginTime, double duration, float volume, float speed, boolean fadeIn, boolean fadeOut);

    private native void nativeSetSoundParam(long obj, int id, float volume, float speed, boolean fadeIn,
            boolean fadeOut);

    private native void nativeSetSoundTime(long obj, int id, double srcBeginTime, double beginTime, double duration);

    private native void nativeUpdateSound(long obj, int id, double srcBeginTime, double beginTime, double duration,
            float volume, float speed, boolean fadeIn, boolean fadeOut);
}
