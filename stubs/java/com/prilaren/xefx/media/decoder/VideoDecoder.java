// Stand-in for the MediaCodec video/audio decoder (the host has no hardware codecs): reads the source's
// real size, duration and audio track with MediaMetadataRetriever, and plays by moving its position on
// a clock thread (25 frames a second of real time), reporting each frame to its listener; it decodes no pixels.
package com.prilaren.xefx.media.decoder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.Size;

import java.nio.ByteBuffer;

public class VideoDecoder {
    private static final long FRAME_US = 40_000L;

    public interface DecoderListener {
        void onImageFrameAvailable(long presentationTimeUs);

        void onVideoFrameAvailable(SurfaceTexture st, long presentationTimeUs);

        void onBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

        void onAudioData(byte[] data, long presentationTimeUs);

        void onProgress(long position, long duration);

        void onFrameReady(long position, long displayStart, long displayEnd, long duration);

        void onPlay();

        void onPause();

        void onComplete();

        void onFrameDisplayed(long position, long startUs, long endUs, long durationUs);
    }

    public interface FrameListener {
        void onFrameDecoded(long presentationTimeUs);
    }

    private final boolean image;
    private final int width;
    private final int height;
    private final long durationUs;
    private final boolean audio;
    private final float speed;

    private DecoderListener listener;
    private FrameListener frameListener;
    private volatile long position;
    private volatile long start;
    private volatile long end;
    private volatile boolean running;
    private volatile boolean released;
    private boolean loop = true;
    private float rate = 1f;
    private float volume = 1f;
    private String musicPath;
    private Thread clock;

    private VideoDecoder(boolean image, int width, int height, long durationUs, boolean audio, float speed) {
        if (durationUs <= 0 || width <= 0 || height <= 0) {
            throw new IllegalStateException("unsupported media");
        }
        this.image = image;
        this.width = width;
        this.height = height;
        this.durationUs = durationUs;
        this.audio = audio;
        this.speed = speed <= 0 ? 1f : speed;
        this.end = durationUs;
    }

    public static VideoDecoder create(String path, float speed) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return fromRetriever(retriever, speed);
        } finally {
            retriever.release();
        }
    }

    public static VideoDecoder create(Context context, Uri uri, float speed) throws Exception {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            return fromRetriever(retriever, speed);
        } finally {
            retriever.release();
        }
    }

    // A still image shown for durationUs.
    public static VideoDecoder create(int width, int height, long durationUs) {
        return new VideoDecoder(true, width, height, durationUs, false, 1f);
    }

    private static VideoDecoder fromRetriever(MediaMetadataRetriever r, float speed) {
        int w = parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        int h = parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        int rotation = parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
        long durMs = parseInt(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        boolean hasAudio = "yes".equals(r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO));
        if (rotation == 90 || rotation == 270) {
            int t = w;
            w = h;
            h = t;
        }
        return new VideoDecoder(false, w, h, durMs * 1000L, hasAudio, speed);
    }

    private static int parseInt(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean hasAudio() {
        return audio;
    }

    public boolean isPrepared() {
        return listener != null;
    }

    public void setListener(DecoderListener listener) {
        this.listener = listener;
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public long getDuration() {
        return durationUs;
    }

    public Size getSize() {
        return new Size(width, height);
    }

    /** True while the clock runs. */
    public boolean isReady() {
        return running;
    }

    /**
     * Opens nothing and starts no decoding here; frames only begin once play starts the clock
     * thread.
     */
    public void start() {
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /** True while the decoder is open and can play. */
    public boolean isPlaying() {
        return !released;
    }

    public synchronized void play(float rate, boolean loop, boolean fromStart) {
        if (released) return;
        this.rate = rate <= 0 ? 1f : rate;
        this.loop = loop;
        if (fromStart || position < start || position >= end) position = start;
        if (!running) {
            running = true;
            if (position == start && listener != null) listener.onPlay();
            clock = new Thread(this::runClock, "DecoderClock");
            clock.start();
        }
    }

    public synchronized void pause() {
        if (!running) return;
        running = false;
        if (clock != null) clock.interrupt();
        clock = null;
        if (listener != null) listener.onPause();
    }

    // One frame per FRAME_US of real time while running.
    private void runClock() {
        Thread self = Thread.currentThread();
        while (true) {
            synchronized (this) {
                if (clock != self || !tick()) return;
            }
            try {
                Thread.sleep(FRAME_US / 1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Reports the frame at the position and moves on; false when playback stopped.
    private boolean tick() {
        if (!running || released) return false;
        DecoderListener l = listener;
        if (l != null) {
            if (image) {
                l.onImageFrameAvailable(position);
            } else {
                // No SurfaceTexture exists in this stub, so listeners get null where a
                // surface-backed decoder would pass its texture.
                l.onVideoFrameAvailable(null, position);
                // A new Java array is zero-filled, so listeners receive silence rather than
                // decoded samples.
                if (audio) l.onAudioData(new byte[1764], position);
            }
            if (frameListener != null) frameListener.onFrameDecoded(position);
            l.onFrameReady(position, start, end, durationUs);
            l.onProgress(position - start, end - start);
        }
        // Time moves by stepping, not by decoding: the clock still ticks every 40 ms, and at rate
        // 2 and speed 1.5 each tick moves the position 120,000 µs.
        long next = position + (long) (FRAME_US * rate * speed);
        if (next >= end) {
            if (loop) {
                position = start;
                if (l != null) l.onPlay();
            } else {
                position = end;
                running = false;
                clock = null;
                if (l != null) l.onComplete();
                return false;
            }
        } else {
            position = next;
        }
        return true;
    }

    // Drops frames still queued; the clock's position stays.
    public void flush() {
    }

    /**
     * precise is ignored: with no keyframes to snap to, every seek lands on the clamped time
     * itself.
     */
    public void seek(long timeUs, boolean precise) {
        seek(timeUs);
    }

    public void seek(long timeUs) {
        if (released) return;
        position = Math.max(start, Math.min(timeUs, end));
        DecoderListener l = listener;
        if (l != null) {
            if (image) l.onImageFrameAvailable(position);
            else l.onVideoFrameAvailable(null, position);
            l.onFrameDisplayed(position, start, end, durationUs);
        }
    }

    public long getPosition() {
        return position;
    }

    public void setRange(long startUs, long endUs) {
        start = Math.max(0, Math.min(startUs, durationUs));
        end = endUs <= start || endUs > durationUs ? durationUs : endUs;
        if (position < start || position > end) position = start;
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }

    public long getPlaybackDuration() {
        return end - start;
    }

    // Background music mixed into the output: kept, 0 = configured.
    public int configure(String path, long millis, long start, long end, float rate) {
        // Only the path is stored; millis, start, end and rate are ignored and no music is mixed
        // into any output.
        musicPath = path;
        return 0;
    }

    public int configure(Context context, Uri uri, long millis, long start, long end, float rate) {
        musicPath = uri == null ? null : uri.toString();
        return 0;
    }

    public synchronized void release() {
        released = true;
        running = false;
        if (clock != null) clock.interrupt();
        clock = null;
    }
}
