/*
 * Previews a video, or a still image shown for a fixed duration, by coordinating a decoder, an
 * optional audio player and a GL renderer on a surface view. Each load releases any earlier
 * decoder, creates a new one, queues bitmap decoding and decoder setup on the GL thread, and
 * recreates the audio player when the decoder reports audio. Surface callbacks give the surface to
 * the renderer and resize the drawing region. Decoder callbacks push frames into the renderer,
 * write audio bytes to the player, and forward progress and state to a PlaybackListener. Seeks run
 * on a lazily started handler thread and release runs on the GL thread, while the stopped flag
 * gates pause, resume, seeking and frame delivery.
 */
package com.prilaren.xefx.media.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.SurfaceHolder;

import com.prilaren.xefx.media.MediaType2;
import com.prilaren.xefx.media.audio.AudioPlayer;
import com.prilaren.xefx.media.decoder.VideoDecoder;
import com.prilaren.xefx.media.frame.TextureFrame;
import com.prilaren.xefx.media.util.MediaPathHelper;
import com.prilaren.xefx.media.util.Region;
import com.prilaren.xefx.media.view.SimpleSurfaceView;
import com.prilaren.xefx.util.AspectRatioRects;
import com.prilaren.xefx.util.BitmapUtils;

import java.nio.ByteBuffer;

/**
 * 主要是管理解码相关的逻辑
 */

public class VideoPreviewDrawer extends BaseVideoDrawer
        implements SurfaceHolder.Callback, VideoDecoder.DecoderListener, GLRenderer.GLCallback {
    private static final String TAG = "VideoPreviewDrawer";
    private VideoDecoder decoder;
    private AudioPlayer audioPlayer;
    private GLRenderer renderer;
    private HandlerThread seekThread;
    private Handler seekHandler;
    private PlaybackListener listener;

    /**
     * Set true only in onGLSurfaceCreated; cleared by surfaceDestroyed and releaseInternal.
     */
    private boolean surfaceReady = false;
    /**
     * Starts true and is cleared only in onGLSurfaceCreated, so pause, resume and seeks are no-ops
     * until the GL surface exists; volatile because it is written on the GL thread and read on the
     * seek thread.
     */
    private volatile boolean stopped = true;

    /**
     * The renderer is created before this drawer registers as the view listener, so surface
     * callbacks always find a renderer.
     */
    public VideoPreviewDrawer(SimpleSurfaceView surface) {
        initRenderer();
        surface.setViewListener(this);
    }

    private void initRenderer() {
        renderer = new GLRenderer();
        renderer.setCallback(this);
        renderer.init();
    }

    /**
     * The old decoder is released first, so if create throws the field stays null and later calls
     * return early.
     */
    public void loadVideo(String path, float speed) throws Exception {
        releaseDecoder();

        // The media loaded as VIDEO makes decodeImage set a null bitmap, clearing any image from
        // an earlier load.
        decoder = VideoDecoder.create(path, speed);
        loadMedia(MediaType2.VIDEO, null, path);

        prepareSources();
    }

    public void loadVideo(Context context, Uri uri, float speed) throws Exception {
        releaseDecoder();

        decoder = VideoDecoder.create(context, uri, speed);
        loadMedia(MediaType2.VIDEO, context, uri.toString());
        prepareSources();
    }

    /**
     * The decoder is built only from the size bounds and duration; the image file itself becomes a
     * bitmap on the GL thread through loadMedia.
     */
    public void loadImage(String filePath, int maxWidth, int maxHeight, long durationUs)
            throws Exception {
        releaseDecoder();
        decoder = VideoDecoder.create(maxWidth, maxHeight, durationUs);
        loadMedia(MediaType2.IMAGE_VIDEO, null, filePath);
        prepareSources();
    }

    /**
     * Same as the path variant, but the context lets decodeImage read a content URI.
     */
    public void loadImage(Context context, Uri uri, int maxWidth, int maxHeight, long durationUs)
            throws Exception {
        releaseDecoder();
        decoder = VideoDecoder.create(maxWidth, maxHeight, durationUs);
        loadMedia(MediaType2.IMAGE_VIDEO, context, uri.toString());
        prepareSources();
    }

    /**
     * Decoder setup is queued on the GL thread while audio is prepared at once on the caller's
     * thread, so the player can exist before the decoder listener is attached.
     */
    private void prepareSources() {
        prepareDecoderAsync();
        prepareAudio();
    }

    private void prepareAudio() {
        try {
            // A new player is made only when the new decoder has audio; any previous player is
            // paused and released before being replaced, and exceptions are printed and swallowed.
            if (decoder != null && decoder.hasAudio()) {
                //create player
                if (audioPlayer != null) {
                    audioPlayer.pause();
                    audioPlayer.release();
                    audioPlayer = null;
                }
                audioPlayer = new AudioPlayer();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void loadMedia(MediaType2 mediaType2, Context context, String path) {
        // Does nothing when there is no renderer, since runOnGLThread drops the task.
        runOnGLThread(() -> decodeImage(mediaType2, path, context));
    }

    /**
     * Only IMAGE_VIDEO produces a bitmap; content URIs are decoded through the context, plain
     * paths from the file, both with 0 for both size bounds.
     */
    private void decodeImage(MediaType2 mediaType2, String mediaPath, Context context) {
        Bitmap bitmap = null;
        if (mediaType2 == MediaType2.IMAGE_VIDEO) {
            if (MediaPathHelper.isContentUri(mediaPath)) {
                bitmap = BitmapUtils.decodeUri(context, Uri.parse(mediaPath), 0, 0);
            } else if (mediaPath != null) {
                bitmap = BitmapUtils.decodeFileScaled(mediaPath, 0, 0);
            }
        }

        setImageBitmap(bitmap);
    }

    private void prepareDecoderAsync() {
        runOnGLThread(this::prepareDecoder);
    }

    /**
     * Returns early for an already prepared decoder; otherwise it only attaches this drawer and
     * the inherited frame listener, logging any failure.
     */
    private void prepareDecoder() {
        if (decoder == null) {
            Log.e(TAG, "prepareDecode: VideoDecoder is null");
            return;
        }
        if (decoder.isPrepared()) return;
        try {
            decoder.setListener(this);
            decoder.setFrameListener(frameListener);
        } catch (Exception e) {
            Log.e(TAG, "prepareDecoder: decoder prepare failed");
            e.printStackTrace();
        }
    }

    public TextureFrame getFrame() {
        return renderer != null ? renderer.getTextureFrame() : null;
    }

    public long getDuration() {
        return decoder != null ? decoder.getDuration() : 0;
    }

    public Size getVideoSize() {
        // The 1 by 1 fallback keeps getAspectRatio at 1.0 when no decoder is loaded.
        return decoder != null ? decoder.getSize() : new Size(1, 1);
    }

    public float getAspectRatio() {
        Size size = getVideoSize();
        // A 1920 by 1080 video gives 1920 / 1080, about 1.778.
        return ((float) size.getWidth()) / size.getHeight();
    }

    public boolean isDecoderReady() {
        return decoder != null && decoder.isReady();
    }

    public boolean isSurfaceReady() {
        return surfaceReady;
    }

    public void setPlaybackListener(PlaybackListener pl) {
        listener = pl;
    }

    public VideoDecoder getDecoder() {
        return decoder;
    }

    /**
     * The listener is set again here so callbacks reach this drawer even if the queued
     * prepareDecoder has not run yet; volume is then reset to full.
     */
    public void startPlayback() {
        if (decoder == null) return;

        decoder.setListener(this);
        decoder.start();
        // apply volume
        decoder.setVolume(1.0f);
    }

    public void setSurfaceSize(int width, int height, float scale) {
        // The region spans the whole surface, while the applied size is the crop rect that fits
        // the video aspect ratio inside it, with 0.001 as the tolerance passed to getCropRect.
        this.region = new Region(0, 0, width, height);
        Rect rect = AspectRatioRects.getCropRect(width, height, getAspectRatio(), 0.001f);
        applySurfaceSize(rect.width(), rect.height(), scale);
    }

    public void resume() {
        if (stopped) return;

        if (audioPlayer != null) {
            audioPlayer.play();
        }
        // play is called only when the decoder already reports playing.
        if (decoder != null && decoder.isPlaying()) {
            decoder.play(1.0f, true, false);
        }
    }

    public void pause() {
        if (stopped) return;

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (decoder != null) {
            decoder.pause();
        }
    }

    /**
     * Like pause, but also flushes the renderer.
     */
    public void pauseAndReset() {
        if (stopped) return;

        if (audioPlayer != null) {
            audioPlayer.pause();
        }
        if (decoder != null) {
            decoder.pause();
        }

        flushRenderer();
    }

    public void flushDecoder() {
        // Runs on the seek thread, so the flush happens after any seeks already queued there.
        startSeekThread();
        seekHandler.post(this::flushDecoderNow);
    }

    private void flushDecoderNow() {
        if (decoder != null) {
            decoder.flush();
        }
    }

    /**
     * @param micro         target position to which seek to
     * @param needCallBack  cancels pending seeks before posting this one
     */
    public void seekTo(long micro, boolean needCallBack) {
        startSeekThread();
        if (needCallBack) {
            cancelSeeks();
        }
        // The decoder and stopped state are checked when the task runs, not when it is posted.
        seekHandler.post(() -> seekDecoder(micro, needCallBack));
    }

    /**
     * Shares the instance lock with seekInstant and releaseDecoder, so the decoder cannot be
     * released mid-seek; seeks are dropped unless the decoder is playing.
     */
    private synchronized void seekDecoder(long micro, boolean needCallBack) {
        if (stopped || decoder == null) return;
        if (decoder.isPlaying()) {
            decoder.seek(micro, needCallBack);
        }
    }

    public void cancelSeeks() {
        if (seekHandler != null) {
            // A null token removes every pending task, including queued flushes.
            seekHandler.removeCallbacksAndMessages(null);
        }
    }

    private void startSeekThread() {
        // The thread and handler are created once, on first seek or flush.
        if (seekHandler == null) {
            seekThread = new HandlerThread("SeekThread");
            seekThread.start();
            seekHandler = new Handler(seekThread.getLooper());
        }
    }

    /**
     * Seeks on the caller's thread right away, after dropping queued seeks so a stale one cannot
     * run afterwards; unlike seekDecoder it does not require the decoder to be playing.
     */
    public synchronized void seekInstant(long micro) {
        if (decoder == null || stopped) return;
        cancelSeeks();
        decoder.seek(micro);
    }

    public long getCurrentPosition() {
        return decoder != null ? decoder.getPosition() : 0;
    }

    public void setRange(long startUs, long endUs) {
        if (decoder == null) return;
        decoder.setRange(startUs, endUs);
    }

    public long getPlaybackStart() {
        if (decoder == null) return 0;
        return decoder.getStart();
    }

    public long getPlaybackEnd() {
        return decoder != null ? decoder.getEnd() : 0;
    }

    public long getPlaybackDuration() {
        return decoder != null ? decoder.getPlaybackDuration() : 0;
    }

    public void setVolume(float volume) {
        if (decoder != null) {
            decoder.setVolume(volume);
        }
    }

    public int configureSource(String path, long millis, long start, long end, float rate) {
        // Returns -1 when no decoder is loaded; otherwise the decoder's own result.
        if (decoder == null) return -1;
        return decoder.configure(path, millis, start, end, rate);
    }

    public int configureSource(Context context, Uri uri, long millisToShow, long start, long end, float rate) {
        if (decoder == null) return -1;
        return decoder.configure(context, uri, millisToShow, start, end, rate);
    }

    public void setAudioVolume(float volume) {
        if (audioPlayer != null) {
            audioPlayer.setVolume(volume);
        }
    }

    @Override
    public void setStringFlag(String flag, boolean reset) {
        super.setStringFlag(flag, reset);
        // Each option setter forwards to the base and then redraws through refreshFrame, so the
        // preview reflects the change while the decoder is not ready.
        refreshFrame();
    }

    @Override
    public void setRate(float rate) {
        super.setRate(rate);
        refreshFrame();
    }

    @Override
    public void setIntOption(String property, int option) {
        super.setIntOption(property, option);
        refreshFrame();
    }

    @Override
    public void setStringOption(String property, int option) {
        // Unlike the other setters, this one does not redraw.
        super.setStringOption(property, option);
    }

    @Override
    public void setSpeed(float speed) {
        super.setSpeed(speed);
        refreshFrame();
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        refreshFrame();
    }

    @Override
    public void setBooleanFlag(boolean enable) {
        super.setBooleanFlag(enable);
        refreshFrame();
    }

    public void setMuted(boolean mute) {
        muted = mute;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    @Override
    protected void refreshFrame() {
        // A redraw is queued only when a decoder exists and is not yet ready.
        if (decoder != null && !decoder.isReady()) {
            runOnGLThread(this::renderFrame);
        }
    }

    private void renderFrame() {
        try {
            // Rechecked on the GL thread because the decoder may have changed or become ready
            // since the task was posted.
            if (decoder == null || decoder.isReady()) {
                return;
            }

            updateRegion(region.width, region.height, false);
            renderer.getDrawer().draw();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onImageFrameAvailable(long presentationTimeUs) {
        // Frames are dropped and logged while stopped, muted or without a renderer; image frames
        // update the texture with a null SurfaceTexture.
        if (!stopped && renderer != null && !muted) {
            renderer.updateTexture((SurfaceTexture) null);
            return;
        }
        Log.e(TAG, "onImageFrameAvailable: " + muted);
    }

    @Override
    public void onVideoFrameAvailable(SurfaceTexture st, long presentationTimeUs) {
        if (!stopped && renderer != null && !muted) {
            renderer.updateTexture(st);
            return;
        }
        Log.e(TAG, "onVideoFrameAvailable: " + muted);
    }

    @Override
    public void onBufferAvailable(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
    }

    @Override
    public void onAudioData(byte[] data, long presentationTimeUs) {
        // Audio bytes are dropped unless the player exists and reports ready.
        if (!stopped && audioPlayer != null && audioPlayer.isReady()) {
            audioPlayer.write(data);
        }
    }

    @Override
    public void onSurfaceTextureReady(SurfaceTexture st) {
        try {
            if (st != null) {
                // The texture's transform is copied into the inherited matrix before the region is
                // updated with the true flag.
                st.getTransformMatrix(transformMatrix);
            }
            updateRegion(region.width, region.height, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRenderReady() {
        if (listener != null) {
            listener.onReady();
        }
    }

    @Override
    public void onGLSurfaceCreated() {
        Log.e(TAG, "onGLSurfaceCreated: ");
        surfaceReady = true;
        // The only place stopped becomes false, which enables pause, resume, seeks and frame
        // delivery.
        stopped = false;
        if (listener != null) {
            listener.onPrepared();
        }
    }

    @Override
    public void onGLSurfaceDestroyed() {
        Log.e(TAG, "onGLSurfaceDestroyed: ");
        if (listener != null) {
            listener.onPlaybackStopped();
        }
    }

    @Override
    public void onGLContextShutdown() {
        Log.e(TAG, "onGLContextShutdown: ");
        if (listener != null) {
            listener.onReleased();
        }
    }

    @Override
    public void onProgress(long position, long duration) {
        if (listener != null) {
            listener.onProgressChanged(position, duration);
        }
    }

    @Override
    public void onFrameReady(long position, long displayStart, long displayEnd, long duration) {
        // The stored position is relative to the display start: position 5,000,000 with
        // displayStart 2,000,000 stores 3,000,000, while the listener still gets the absolute
        // values.
        setPosition(position - displayStart);
        syncFrame();
        if (listener != null) {
            listener.onPlayProgress(position, duration, displayStart, displayEnd);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surfaceCreated: ");
        if (renderer != null) {
            renderer.setSurface(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged: ");
        // The new size is applied with a scale of 1.
        setSurfaceSize(width, height, 1);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surfaceDestroyed: ");
        // stopped is left unchanged here, so seeks and pause still act after the surface is gone.
        surfaceReady = false;
        if (renderer != null) {
            renderer.releaseSurface();
        }
    }

    /**
     * The decoder's play event is reported to the listener as a loop.
     */
    @Override
    public void onPlay() {
        if (listener != null) {
            listener.onLooped();
        }
    }

    @Override
    public void onPause() {
        // Pending work is flushed before the listener hears of the pause.
        flushPending();
        if (listener != null) {
            listener.onPlaybackPaused();
        }
    }

    @Override
    public void onComplete() {
        if (listener != null) {
            listener.onPlaybackEnded();
        }
    }

    @Override
    public void onFrameDisplayed(long position, long startUs, long endUs, long durationUs) {
        // As in onFrameReady, the displayed position is made relative to startUs before the
        // listener gets the absolute values.
        onPositionDisplayed(position - startUs);
        if (listener != null) {
            listener.onPlaybackSeeked(position, durationUs, startUs, endUs);
        }
    }

    @Override
    public void runOnGLThread(Runnable runnable) {
        // The runnable is dropped when there is no renderer.
        if (renderer != null) {
            renderer.post(runnable);
        }
    }

    @Override
    public void cancelOnGLThread(Runnable runnable) {
        if (renderer != null) {
            renderer.cancel(runnable);
        }
    }

    public void flushRenderer() {
        if (renderer != null) {
            renderer.flush();
        }
    }

    /**
     * Synchronized with the seek methods; the decoder is paused before release and the field is
     * cleared so later calls see no decoder.
     */
    private synchronized void releaseDecoder() {
        if (decoder != null) {
            decoder.pause();
            decoder.release();
            decoder = null;
        }
    }

    public void release() {
        // Release is asynchronous and runs on the GL thread after tasks already queued there.
        runOnGLThread(this::releaseInternal);
    }

    private void releaseInternal() {
        // stopped is set first so frame, audio and seek callbacks stop acting; renderer and
        // decoder are released before the base and the renderer, and the listener is cleared last.
        stopped = true;
        surfaceReady = false;

        flushRenderer();
        releaseDecoder();

        if (seekThread != null) {
            seekThread.quit();
            seekThread = null;
        }

        if (audioPlayer != null) {
            audioPlayer.pause();
            audioPlayer.release();
            audioPlayer = null;
        }

        super.releaseBase();

        if (renderer != null) {
            renderer.release();
        }

        listener = null;
    }
}
