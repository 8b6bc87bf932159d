package com.prilaren.xefx.media.preview;

/**
 * Playback events of VideoPreviewDrawer, as the editor receives them.
 */
public interface PlaybackListener {
    /** The renderer is ready to draw. */
    void onReady();

    /** The GL surface exists; playback controls work from now on. */
    void onPrepared();

    /** Played position and the played range's length, in us. */
    void onProgressChanged(long position, long duration);

    /** A frame was played at position (absolute), with the range start/end and source duration. */
    void onPlayProgress(long position, long duration, long startTime, long endTime);

    /** The surface went away. */
    void onPlaybackStopped();

    void onPlaybackPaused();

    /** The end of the range was reached without looping. */
    void onPlaybackEnded();

    /** A frame was shown after a seek. */
    void onPlaybackSeeked(long position, long duration, long startTime, long endTime);

    void onDecoderError();

    /** Playback (re)started from the range start. */
    void onLooped();

    /** The GL context was shut down. */
    void onReleased();
}
