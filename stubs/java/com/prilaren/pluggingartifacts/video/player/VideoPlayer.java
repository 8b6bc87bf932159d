package com.prilaren.pluggingartifacts.video.player;

import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;

import com.prilaren.pluggingartifacts.video.gl.GLCore;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for the clip editor's video decoder and renderer (MediaCodec to a GL texture, which the
 * host lacks). It reads the source's real duration, keeps the vertex matrix the screen edits, and
 * while playing a range moves its position in real time, looping when asked.
 */
public class VideoPlayer implements VideoSurfaceView.FrameRenderer {

    public interface Listener {
        void onProgress(long timeUs);

        void onReady();
    }

    /**
     * Holder of the decoder's output texture; the stand-in has none.
     */
    public static class FrameHolder {
        public SurfaceTexture getSurfaceTexture() {
            return null;
        }
    }

    private static final long TICK_MS = 40;

    private final String path;
    private final boolean loop;
    private final float[] vertexMatrix = new float[16];
    private final FrameHolder frameHolder = new FrameHolder();
    private long duration;
    private Listener listener;
    private volatile boolean playing;
    private volatile long position;
    private Thread clock;

    public VideoPlayer(String path, VideoSurfaceView surfaceView, boolean loop) throws Exception {
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        this.path = path;
        this.loop = loop;
        Matrix.setIdentityM(vertexMatrix, 0);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String d = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            duration = d == null ? 0 : Long.parseLong(d) * 1000L;
        } finally {
            retriever.release();
        }
        surfaceView.setRenderer(this);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onReady);
        }
    }

    @Override
    public void onSurfaceCreated(GLCore glCore) {
    }

    @Override
    public void requestDraw(SurfaceTexture surfaceTexture) {
    }

    public float[] getVertexMatrix() {
        return vertexMatrix;
    }

    public FrameHolder getFrameHolder() {
        return frameHolder;
    }

    public boolean isPlaying() {
        return playing;
    }

    public synchronized void playRange(long startUs, long endUs) {
        pause();
        position = startUs;
        playing = true;
        long end = Math.min(endUs, duration > 0 ? duration : endUs);
        clock = new Thread(() -> runClock(startUs, end), "VideoPlayer");
        clock.setDaemon(true);
        clock.start();
    }

    private void runClock(long startUs, long endUs) {
        long last = System.currentTimeMillis();
        while (playing) {
            try {
                Thread.sleep(TICK_MS);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.currentTimeMillis();
            long next = position + (now - last) * 1000;
            last = now;
            if (next >= endUs) {
                if (!loop) {
                    position = endUs;
                    playing = false;
                    return;
                }
                next = startUs;
            }
            position = next;
            Listener l = listener;
            if (l != null) {
                l.onProgress(next);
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
        listener = null;
    }
}
