/*
 * Implements every PlaybackListener callback as a no-op, so a listener can extend it and override
 * only the events it handles. Any method added to the interface needs an empty body here too.
 */
package com.prilaren.xefx.media.preview;

/**
 * PlaybackListener with empty bodies, for listeners that need only a few events.
 */
public class PlaybackAdapter implements PlaybackListener {
    @Override
    public void onReady() {
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onProgressChanged(long position, long duration) {
    }

    @Override
    public void onPlayProgress(long position, long duration, long startTime, long endTime) {
    }

    @Override
    public void onPlaybackStopped() {
    }

    @Override
    public void onPlaybackPaused() {
    }

    @Override
    public void onPlaybackEnded() {
    }

    @Override
    public void onPlaybackSeeked(long position, long duration, long startTime, long endTime) {
    }

    /**
     * Decoder errors are ignored unless overridden.
     */
    @Override
    public void onDecoderError() {
    }

    @Override
    public void onLooped() {
    }

    @Override
    public void onReleased() {
    }
}
