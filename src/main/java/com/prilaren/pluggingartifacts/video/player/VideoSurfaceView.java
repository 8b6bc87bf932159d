/*
 * Hosts video or image frames on a SurfaceView and renders them on a dedicated Looper thread.
 * Surface lifecycle calls and draw requests from other threads become messages for
 * VideoRenderHandler, which owns the GLCore and EglSurface and calls the FrameRenderer. Unlike
 * SimpleGLSurfaceView, creating the context does not set up the renderer: the caller triggers that
 * with notifySurfaceCreated after setRenderer. Draw requests carry the SurfaceTexture whose frame
 * is to be shown. surfaceDestroyed waits for the render thread, so the EGL surface is released
 * before the window disappears.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilaren.pluggingartifacts.util.ToastUtils;
import com.prilaren.pluggingartifacts.video.gl.EglSurface;
import com.prilaren.pluggingartifacts.video.gl.GLCore;

import java.lang.ref.WeakReference;
import java.util.concurrent.CountDownLatch;

public class VideoSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Created by the render thread in run; it is null until that thread is looping and again after
     * shutdown, and calls made while it is null are skipped.
     */
    private VideoRenderHandler handler;
    private FrameRenderer renderer;
    private boolean renderEnabled = true;

    public VideoSurfaceView(Context context) {
        this(context, null);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        new Thread(this).start();
    }


    public void setRenderer(FrameRenderer renderer) {
        this.renderer = renderer;
    }

    /**
     * Assumes the render thread has already created its handler.
     */
    public GLCore getGLCore() {
        return handler.glCore;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(VideoRenderHandler.MSG_CREATE_EGL_CXT));
            Log.e("VideoSurfaceView", "surfaceCreated: ");
        }
    }

    /**
     * Posts MSG_CREATE_SP_TEX so that FrameRenderer.onSurfaceCreated runs on the render thread
     * with the context current; a renderer must be set before this message is handled.
     */
    public void notifySurfaceCreated() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(VideoRenderHandler.MSG_CREATE_SP_TEX));
            Log.e("VideoSurfaceView", "onGLSurfaceCreated: 4");
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (handler != null) {
            Log.e("VideoSurfaceView", "surfaceChanged:");
            handler.sendMessage(handler.obtainMessage(VideoRenderHandler.MSG_CHANGE_SURFACE));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("VideoSurfaceView", "surfaceDestroyed: ");
        // Waits until the render thread has released the EGL surface, as the window goes away
        // when this returns.
        CountDownLatch released = new CountDownLatch(1);
        // If sendMessage fails because the Looper is quitting, nothing would count the latch down,
        // so the method returns without waiting.
        if (handler != null && handler.sendMessage(handler.obtainMessage(VideoRenderHandler.MSG_RELEASE_SURFACE, released))) {
            try {
                released.await();
            } catch (InterruptedException ignored) {
            }
        }
    }

    /**
     * The SurfaceTexture travels in msg.obj, so it reaches the renderer on the render thread.
     */
    public void requestDraw(SurfaceTexture surfaceTexture) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(VideoRenderHandler.MSG_DRAW, surfaceTexture));
        }
    }


    public void requestShutdown() {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(VideoRenderHandler.MSG_SHUTDOWN));
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new VideoRenderHandler(this);
        Looper.loop();
        handler = null;
    }

    /**
     * Both methods are called on the render thread.
     */
    public interface FrameRenderer {
        void onSurfaceCreated(GLCore glCore);

        void requestDraw(SurfaceTexture surfaceTexture);
    }

    private static class VideoRenderHandler extends Handler {
        private static final int MSG_CREATE_EGL_CXT = 0;
        private static final int MSG_RELEASE_SURFACE = 1;
        private static final int MSG_SHUTDOWN = 2;
        private static final int MSG_CHANGE_SURFACE = 3;
        private static final int MSG_DRAW = 4;
        private static final int MSG_CREATE_SP_TEX = 5;

        private WeakReference<VideoSurfaceView> viewRef;
        private GLCore glCore;
        private EglSurface eglSurface;
        /**
         * The first non-null SurfaceTexture drawn, reused by redraws that pass none.
         */
        private SurfaceTexture surfaceTexture;

        public VideoRenderHandler(VideoSurfaceView glSurface) {
            viewRef = new WeakReference<>(glSurface);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_EGL_CXT:
                    createGlContext();
                    break;
                case MSG_RELEASE_SURFACE:
                    // msg.obj must be the latch from surfaceDestroyed; the count-down comes after
                    // the release, so that call returns only once the surface is gone.
                    releaseContext();
                    ((CountDownLatch) msg.obj).countDown();
                    break;
                case MSG_SHUTDOWN:
                    shutdown();
                    break;
                case MSG_CHANGE_SURFACE:
                    changeSurface();
                    break;
                case MSG_DRAW:
                    drawFrame((SurfaceTexture) msg.obj);
                    break;
                case MSG_CREATE_SP_TEX:
                    // Expects the view and its renderer to still exist.
                    viewRef.get().renderer.onSurfaceCreated(glCore);
                    break;
            }
        }

        private void createGlContext() {
            VideoSurfaceView view = viewRef.get();
            if (view == null) {
                ToastUtils.showToast("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // Created once and kept across surfaces; only shutdown releases it.
            if (glCore == null) glCore = new GLCore(null, 1);

            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception ignored) {
                return;
            }

            //0: init context
            eglSurface.makeCurrent();
        }

        /**
         * Releases only the EGL surface; the GLCore stays for the next surfaceCreated.
         */
        private void releaseContext() {
            Log.e("VideoSurfaceView", "releaseContext: ");
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        private void changeSurface() {
            VideoSurfaceView view = viewRef.get();
            if (view == null) {
                ToastUtils.showToast("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // When the holder still has the same Surface, nothing is rebuilt and two frames are
            // drawn and swapped. Otherwise the EglSurface is recreated and one frame is drawn.
            if (eglSurface != null && eglSurface.getSurface() == view.getHolder().getSurface()) {
                drawFrame(null);
                drawFrame(null);
                return;
            }

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception ignored) {
                releaseContext();
                return;
            }

            drawFrame(null);
        }

        private void drawFrame(SurfaceTexture surfaceTexture) {
            if (eglSurface == null)
                return;

            VideoSurfaceView view = viewRef.get();
            if (view == null || view.renderer == null) return;
            // Example: requestDraw(st) stores st here, and a later changeSurface calls
            // drawFrame(null), which draws st again. The stored texture is never replaced by a
            // later non-null one.
            if (this.surfaceTexture == null) {
                this.surfaceTexture = surfaceTexture;
            }
            if (surfaceTexture == null) {
                surfaceTexture = this.surfaceTexture;
            }
            eglSurface.makeCurrent();//draw in eglSurface
            // The viewport is reset to the view's current size on every frame before the renderer
            // draws.
            GLES20.glViewport(0, 0, view.getWidth(), view.getHeight());
            view.renderer.requestDraw(surfaceTexture);
            eglSurface.swapBuffers();//swap egl surface buffer
        }

        private void shutdown() {
            releaseContext();
            if (glCore != null) {
                glCore.release();
                glCore = null;
            }
            // Messages already queued, such as a surface release that is waited on, still run.
            Looper.myLooper().quitSafely();
        }
    }


}
