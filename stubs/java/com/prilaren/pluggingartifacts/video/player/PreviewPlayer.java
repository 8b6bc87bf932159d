package com.prilaren.pluggingartifacts.video.player;

import com.prilaren.pluggingartifacts.bean.VideoSegment;
import com.prilaren.xefx.jni.AudioMixer;

import java.util.List;

/**
 * Stand-in for the MV preview renderer (GL compositing of the segments with transitions, and the
 * mixed music, which need a GPU and an audio device the host lacks). It keeps the segments and the
 * play position: playing moves the position in real time over the segments, wraps at the end and
 * tells the listener; the music is prepared in the mixer at each seek.
 */
public class PreviewPlayer {

    public interface PlayerListener {
        void onPlayProgress(long timeUs);

        void onPlayerReady();
    }

    private static final long TICK_MS = 40;

    private final AudioMixer audioMixer;
    private final SimpleGLSurfaceView surfaceView;
    private PlayerListener listener;
    private volatile List<VideoSegment> segments;
    private volatile long position;
    private volatile boolean playing;
    private volatile boolean released;
    private Thread clock;

    public PreviewPlayer(AudioMixer audioMixer, SimpleGLSurfaceView surfaceView) {
        this.audioMixer = audioMixer;
        this.surfaceView = surfaceView;
    }

    public void setPlayerListener(PlayerListener listener) {
        this.listener = listener;
    }

    public synchronized void setSegments(List<VideoSegment> segments) {
        this.segments = segments;
        if (listener != null) {
            listener.onPlayerReady();
        }
    }

    public List<VideoSegment> getSegments() {
        return segments;
    }

    /**
     * End of the last segment, microseconds.
     */
    public long getDuration() {
        List<VideoSegment> list = segments;
        if (list == null || list.isEmpty()) {
            return 0;
        }
        VideoSegment last = list.get(list.size() - 1);
        return last.segBeginTime + last.duration;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void seekTo(long timeUs) {
        position = timeUs;
        if (audioMixer != null) {
            audioMixer.prepare(timeUs);
        }
    }

    public synchronized void play() {
        if (released || playing) {
            return;
        }
        playing = true;
        clock = new Thread(this::runClock, "PreviewPlayer");
        clock.setDaemon(true);
        clock.start();
    }

    private void runClock() {
        long last = System.currentTimeMillis();
        while (playing && !released) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                break;
            }
            long now = System.currentTimeMillis();
            long duration = getDuration();
            long next = position + (now - last) * 1000;
            last = now;
            if (duration > 0 && next >= duration) {
                next = segments.get(0).segBeginTime;
            }
            position = next;
            PlayerListener l = listener;
            if (l != null && playing) {
                l.onPlayProgress(next);
            }
        }
    }

    public synchronized void pause() {
        playing = false;
        if (clock != null) {
            clock.interrupt();
            clock = null;
        }
    }

    public void release() {
        pause();
        released = true;
        List<VideoSegment> list = segments;
        if (list != null) {
            for (VideoSegment segment : list) {
                if (segment.dataSource != null) {
                    segment.dataSource.release();
                }
            }
        }
    }
}
