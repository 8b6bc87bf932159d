package com.prilaren.pluggingartifacts.video.gl;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Window surface of a GLCore; releaseSurface also releases the Android Surface when asked.
 */
public class EglSurface {
    private GLCore core;
    private Surface surface;
    private boolean releaseSurface;
    private EGLSurface eglSurface;

    public EglSurface(GLCore core, Surface surface, boolean releaseSurface) {
        this.core = core;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        int[] attribs = {EGL14.EGL_NONE};
        eglSurface = EGL14.eglCreateWindowSurface(core.display, core.config, surface, attribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed");
        }
    }

    public Surface getSurface() {
        return surface;
    }

    public void makeCurrent() {
        EGL14.eglMakeCurrent(core.display, eglSurface, eglSurface, core.context);
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(core.display, eglSurface);
    }

    public void release() {
        EGL14.eglDestroySurface(core.display, eglSurface);
        eglSurface = EGL14.EGL_NO_SURFACE;
        if (releaseSurface && surface != null) {
            surface.release();
        }
        surface = null;
    }
}
