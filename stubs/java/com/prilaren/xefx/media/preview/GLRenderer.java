// Stand-in for the GL renderer (needs a GPU and EGL): a render thread that runs posted work, reports the
// surface's life to its callback and counts the frames it is asked to draw; it draws nothing.
package com.prilaren.xefx.media.preview;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.prilaren.xefx.media.frame.TextureFrame;

public class GLRenderer {

    public interface GLCallback {
        void onSurfaceTextureReady(SurfaceTexture st);

        void onRenderReady();

        void onGLSurfaceCreated();

        void onGLSurfaceDestroyed();

        void onGLContextShutdown();
    }

    public class Drawer {
        public void draw() {
            drawCount++;
        }
    }

    private HandlerThread thread;
    private Handler handler;
    private GLCallback callback;
    private final TextureFrame frame = new TextureFrame();
    private final Drawer drawer = new Drawer();
    private Surface surface;
    private volatile int drawCount;

    public void setCallback(GLCallback callback) {
        this.callback = callback;
    }

    public void init() {
        thread = new HandlerThread("GLRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public TextureFrame getTextureFrame() {
        return frame;
    }

    public Drawer getDrawer() {
        return drawer;
    }

    public void updateTexture(SurfaceTexture st) {
        frame.timestampUs = System.nanoTime() / 1000;
        drawer.draw();
    }

    public void setSurface(Surface surface) {
        post(() -> {
            this.surface = surface;
            if (callback != null) {
                callback.onGLSurfaceCreated();
                // Passes null, since no SurfaceTexture is created without a GL context.
                callback.onSurfaceTextureReady(null);
                callback.onRenderReady();
            }
        });
    }

    public void releaseSurface() {
        post(() -> {
            surface = null;
            if (callback != null) callback.onGLSurfaceDestroyed();
        });
    }

    public void post(Runnable runnable) {
        if (handler != null) handler.post(runnable);
    }

    public void cancel(Runnable runnable) {
        if (handler != null) handler.removeCallbacks(runnable);
    }

    // Drops work queued on the render thread.
    public void flush() {
        if (handler != null) handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        if (callback != null) callback.onGLContextShutdown();
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }
}
