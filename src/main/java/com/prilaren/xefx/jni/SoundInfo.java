/*
 * Holds one sound's settings for AudioMixer: id selects the sound, and the three long time fields
 * are in microseconds, which AudioMixer divides by 1e6.
 */
package com.prilaren.xefx.jni;

public class SoundInfo {

    public int id;
    public String filepath;
    public long srcBeginTime;
    public long beginTime;
    /**
     * These 1.0 defaults never survive construction, since the only constructor assigns volume and
     * speed.
     */
    public float volume = 1.0f;
    public float speed = 1.0f;
    public boolean fadeIn;
    public boolean fadeOut;
    public long duration;

    public SoundInfo(int id, String filepath, long srcBeginTime, long beginTime, float volume, float speed, boolean fadeIn, boolean fadeOut, long duration) {
        this.id = id;
        this.filepath = filepath;
        this.srcBeginTime = srcBeginTime;
        this.beginTime = beginTime;
        this.volume = volume;
        this.speed = speed;
        this.fadeIn = fadeIn;
        this.fadeOut = fadeOut;
        this.duration = duration;
    }

}
