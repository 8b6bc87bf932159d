/*
 * Writes one video track and an optional audio track from encoder callbacks into a single MPEG-4
 * file through MediaMuxer. Each encoder calls onTrackAdded, which adds its track and then blocks
 * until every expected track is added, because MediaMuxer accepts no tracks after start.
 * onEncodedData then writes samples, and onEncodingFinished releases the muxer once no track is
 * left ready. The callbacks synchronize on this object, while the separate lock object only wakes
 * callers blocked in awaitRelease. Set the audio track before encoding begins, because
 * hasAudioTrack decides whether one or two adds are needed before start.
 */
package com.prilaren.pluggingartifacts.video.mux;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.prilaren.pluggingartifacts.video.StreamType;
import com.prilaren.pluggingartifacts.video.encode.AudioEncoder;
import com.prilaren.pluggingartifacts.video.encode.BaseEncoder;
import com.prilaren.pluggingartifacts.video.encode.VideoEncoder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 封装多路轨道的视频合成器
 */
public class MuxerWriter implements BaseEncoder.Callback {
    public String outputPath;
    protected MediaMuxer muxer;
    public AudioEncoder audioTrack;
    public VideoEncoder videoTrack;
    public volatile boolean aborted;
    protected volatile boolean audioReady;
    protected volatile boolean videoReady;
    /**
     * Presentation times in microseconds of the first and the latest video sample written; both
     * stay -1 until the first one.
     */
    protected long firstTimestampUs = -1L;
    protected long lastTimestampUs = -1L;

    /**
     * Separate monitor for awaitRelease, so a blocked caller does not hold this object's monitor
     * and the encoder callbacks can still run.
     */
    private final Object lock = new Object();
    /**
     * Set when a track finishes before it was ever added; this ends awaitRelease even though the
     * muxer was never released.
     */
    private boolean trackFinishedUnstarted;

    public MuxerWriter(String outputPath) throws IOException {
        this.outputPath = outputPath;
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void setAudioTrack(AudioEncoder audioCodec) {
        audioTrack = audioCodec;
    }

    public AudioEncoder getAudioTrack() {
        return audioTrack;
    }

    public void setVideoTrack(VideoEncoder videoCodec) {
        videoTrack = videoCodec;
    }

    /**
     * 消除单音轨时，混合器未接收到音轨添加，造成混合器无法结束
     */
    private boolean hasAudioTrack() {
        return audioTrack != null;
    }

    /**
     * Asks each present encoder to drain; the muxer is released later in onEncodingFinished, and
     * await blocks until then. Does nothing once the muxer is gone.
     */
    public void stopTracks(boolean await) {
        if (muxer == null) return;
        if (videoTrack != null) {
            videoTrack.signalDrain();
        }
        if (hasAudioTrack()) {
            audioTrack.signalDrain();
        }
        if (await) {
            awaitRelease();
        }
    }


    public void releaseTracks(boolean await) {
        if (videoTrack != null) {
            videoTrack.stop();
        }
        if (hasAudioTrack()) {
            audioTrack.stop();
        }
        if (await) {
            awaitRelease();
        }
    }

    public boolean isStarted() {
        if (hasAudioTrack()) {
            return videoReady && audioReady;
        }
        return videoReady;
    }

    /**
     * Must run under this object's monitor, because it calls notifyAll. It starts the muxer only
     * when the last expected track arrives: with audio present, adding video first only sets
     * videoReady, and the later audio add starts it.
     */
    private void markTrackReady(StreamType type) {
        if (type == StreamType.AUDIO) {
            if (audioReady) return;
            audioReady = true;
            if (videoReady) {
                muxer.start();
                notifyAll();
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        } else {
            if (videoReady) return;
            videoReady = true;
            if (!hasAudioTrack() || audioReady) {
                muxer.start();
                notifyAll();
                synchronized (lock) {
                    lock.notifyAll();
                }
            }
        }
    }

    /**
     * Returns -1 without adding a track when aborted or already released. Otherwise the caller
     * waits in 100 ms slices, which frees the monitor for the other encoder's add, until the muxer
     * starts or aborted is set.
     */
    @Override
    public synchronized int onTrackAdded(BaseEncoder track, MediaFormat format) {
        if (isStarted()) throw new IllegalStateException("muxer already started");
        if (aborted || muxer == null) return -1;
        int trackId = muxer.addTrack(format);
        markTrackReady(track.streamType);
        while (!isStarted() && !aborted) {
            try {
                wait(100L);
            } catch (InterruptedException ignored) {
            }
        }
        return trackId;
    }

    @Override
    public synchronized void onEncodedData(BaseEncoder track, ByteBuffer data, MediaCodec.BufferInfo info) {
        if (!videoReady || aborted || muxer == null) {
            return;
        }
        muxer.writeSampleData(track.trackIndex, data, info);
        if (track == videoTrack) {
            if (firstTimestampUs == -1) firstTimestampUs = info.presentationTimeUs;
            lastTimestampUs = info.presentationTimeUs;
        }
    }

    @Override
    public synchronized void onEncodingFinished(BaseEncoder track) {
        // Example with audio present: video finishing first only clears videoReady, and the audio
        // finish then sees videoReady false and releases the muxer.
        if (track == videoTrack) {
            if (!videoReady) {
                synchronized (lock) {
                    trackFinishedUnstarted = true;
                    lock.notifyAll();
                }
                return;
            }
            videoReady = false;
            if (!hasAudioTrack() || !audioReady) {
                releaseMuxer();
            }
        } else if (track == audioTrack) {
            if (!audioReady) {
                synchronized (lock) {
                    trackFinishedUnstarted = true;
                    lock.notifyAll();
                }
                return;
            }
            audioReady = false;
            if (!videoReady) {
                releaseMuxer();
            }
        }
    }

    /**
     * An IllegalStateException from stop is ignored and release still runs; waiters on lock are
     * then woken.
     */
    private void releaseMuxer() {
        if (muxer != null) {
            try {
                muxer.stop();
            } catch (IllegalStateException ignored) {
            } finally {
                muxer.release();
            }
            muxer = null;
        }
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Blocks until the muxer is released or an unstarted track has finished.
     */
    private void awaitRelease() {
        synchronized (lock) {
            try {
                while (muxer != null && !trackFinishedUnstarted) {
                    lock.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
