// Stand-in for the AudioTrack-based PCM player: keeps play state and volume, counts the bytes written; plays no sound.
package com.prilaren.xefx.media.audio;

public class AudioPlayer {
    private boolean playing;
    private boolean released;
    private float volume = 1f;
    private long bytesWritten;

    public void play() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public boolean isReady() {
        return playing && !released;
    }

    public void write(byte[] data) {
        if (data != null) bytesWritten += data.length;
    }

    public void release() {
        released = true;
        playing = false;
    }
}
