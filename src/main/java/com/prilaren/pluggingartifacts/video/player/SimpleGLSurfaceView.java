/*
 * Runs OpenGL rendering for a SurfaceView on its own thread with a Looper. Surface callbacks from
 * the view are turned into messages for RenderHandler, which owns the GLCore context and the
 * EglSurface and calls the GLRenderer from that thread. The GL context outlives individual
 * surfaces: destroying a surface drops only the EglSurface, and only a shutdown message releases
 * the context and ends the thread.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.prilaren.pluggingartifacts.util.LogUtils;
import com.prilaren.pluggingartifacts.util.ToastUtils;
import com.prilaren.pluggingartifacts.video.gl.EglSurface;
import com.prilaren.pluggingartifacts.video.gl.GLCore;

import java.lang.ref.WeakReference;

/**
 * 提供独立的 gl 环境
 * 支持接收外部线程（如 MediaPlayer OnFrameAvailableListener 回调）发来的绘制请求
 */
public class SimpleGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Runnable {

    /**
     * Written by the render thread and read by other threads; it is null until that thread has
     * prepared its Looper, so surface events that arrive before then are skipped.
     */
    private volatile RenderHandler handler;
    private GLRenderer renderer;

    public SimpleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleGLSurfaceView(Context context) {
        super(context);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        new Thread(this).start();
    }

    public void setRenderer(GLRenderer renderer) {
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
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_CREATE_EGL_CXT));
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_CHANGE_SURFACE));
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_RELEASE_SURFACE));
        }
    }

    /**
     * 将 Runnable 事件发送到 render 线程该方法用以配合 onFrameAvailable 回调在正确的线程 gl 环境中使用
     */
    public void queueEvent(Runnable event) {
        if (handler != null) {
            handler.post(event);
        }
    }

    /**
     * 请求渲染。
     */
    public void requestRender() {
        // Calls drawFrame directly on the calling thread instead of posting MSG_DRAW, so the draw
        // runs on the caller's thread; queueEvent is the way to run work on the render thread.
        handler.drawFrame();
    }

    public void requestShutdown() {
        if (handler != null)
            handler.sendMessage(handler.obtainMessage(RenderHandler.MSG_SHUTDOWN));
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new RenderHandler(this);
        // Blocks until shutdown quits the Looper.
        Looper.loop();
        handler = null;
        LogUtils.logError("SimpleGLSurface thread exit");
    }

    /**
     * 渲染的回调
     */
    public static abstract class GLRenderer {
        public abstract void onSurfaceCreated(GLCore glCore);

        /**
         * Optional hook; it is called only when the Surface handed to surfaceChanged is the one
         * already wrapped.
         */
        public void onSurfaceChanged() {

        }

        public abstract void onDrawFrame();

        public abstract void onSurfaceDestroyed(GLCore glCore);
    }

    private static class RenderHandler extends Handler {
        private static final int MSG_CREATE_EGL_CXT = 0;
        private static final int MSG_RELEASE_SURFACE = 1;
        private static final int MSG_SHUTDOWN = 2;
        private static final int MSG_CHANGE_SURFACE = 3;
        private static final int MSG_DRAW = 4;

        /**
         * Held weakly so that the handler thread does not keep the view alive; each step returns
         * early once the view is gone.
         */
        private WeakReference<SimpleGLSurfaceView> viewRef;
        private GLCore glCore;
        private EglSurface eglSurface;
        private boolean contextReady;

        public RenderHandler(SimpleGLSurfaceView glSurface) {
            viewRef = new WeakReference<>(glSurface);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CREATE_EGL_CXT:
                    createGlContext();
                    break;
                case MSG_RELEASE_SURFACE:
                    releaseSurface();
                    break;
                case MSG_SHUTDOWN:
                    shutdown();
                    break;
                case MSG_CHANGE_SURFACE:
                    changeSurface();
                    break;
                case MSG_DRAW:
                    drawFrame();
                    break;
                // Calls onSurfaceCreated again on the render thread, using the existing GLCore.
                case MSG_DRAW + 1:
                    viewRef.get().renderer.onSurfaceCreated(glCore);
                    break;
            }
        }

        private void createGlContext() {
            SimpleGLSurfaceView view = viewRef.get();
            if (view == null) {
                ToastUtils.showToast("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // One GLCore is created and then reused for every later surface until releaseContext.
            if (glCore == null) glCore = new GLCore(null, 1);

            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception ignored) {
                ToastUtils.showToast("create EGLSurface failed");
                return;
            }

            //0: init context
            eglSurface.makeCurrent();
            try {
                view.renderer.onSurfaceCreated(glCore);
                contextReady = true;
            } catch (NullPointerException ignored) {
                ignored.printStackTrace();
            }
        }

        private void changeSurface() {
            SimpleGLSurfaceView view = viewRef.get();
            if (view == null) {
                ToastUtils.showToast("create gl context fail because surfaceView weak ref is null");
                return;
            }

            // When the holder still has the same Surface, nothing is rebuilt. Otherwise the old
            // EglSurface is replaced, and if the new one cannot be created, the handler is left
            // with no surface.
            if (eglSurface != null && eglSurface.getSurface() == view.getHolder().getSurface()) {
                if (view.renderer != null) view.renderer.onSurfaceChanged();
                return;
            }

            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
            try {
                eglSurface = new EglSurface(glCore, view.getHolder().getSurface(), false);
            } catch (Exception ignored) {
                ToastUtils.showToast("create EGLSurface failed");
                releaseSurface();
                return;
            }

            drawFrame();
        }

        private void drawFrame() {
            if (!contextReady || eglSurface == null)
                return;
            SimpleGLSurfaceView view = viewRef.get();
            if (view == null || view.renderer == null) return;

            // An exception from onDrawFrame is printed, and the buffers are still swapped.
            eglSurface.makeCurrent();//draw in eglSurface
            try {
                view.renderer.onDrawFrame();
            } catch (Exception e) {
                e.printStackTrace();
            }
            eglSurface.swapBuffers();//swap egl surface buffer
        }

        /**
         * Keeps the context, so a later surfaceCreated reuses it and calls onSurfaceCreated again.
         */
        private void releaseSurface() {
            if (eglSurface != null) {
                eglSurface.release();
                eglSurface = null;
            }
        }

        private void releaseContext() {
            SimpleGLSurfaceView view = viewRef.get();
            if (view != null && view.renderer != null) {
                // The renderer is notified before GLCore is released, and resetting contextReady
                // stops any later drawing.
                view.renderer.onSurfaceDestroyed(glCore);
            }

            if (glCore != null) {
                glCore.release();
                glCore = null;
            }

            contextReady = false;
        }

        private void shutdown() {
            releaseSurface();
            releaseContext();
            // quit() discards any messages still queued.
            Looper.myLooper().quit();
        }
    }
}
