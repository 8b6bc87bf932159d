/*
 * Acts as the GL renderer for a video texture view. The constructor registers itself with the view
 * and sets the view to GONE. Each onDrawFrame call sets the GL viewport to the view's current size
 * and, when a frame renderer is present, asks it to draw the stored frame index. Surface creation
 * only logs, and size changes need no handling here because the viewport is reset on every draw.
 */
package com.prilaren.textedit.mainpage;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.View;

import com.prilaren.texteditassist.gl.GLConfig;
import com.prilaren.texteditassist.gl.VideoTextureView;
import com.prilaren.utils.LogUtils;

import prilaren.com.pack.render.AnimFrameRenderer;
import prilaren.com.pack.animtext.AnimateTextView;

public class HTVideoPlayer implements VideoTextureView.VideoTextureRenderer {
    private VideoTextureView textureView;
    private AnimateTextView animTextView;
    /**
     * The frame index passed to drawFrame; it starts at 0.
     */
    private int frame;

    /**
     * When null, onDrawFrame still sets the viewport but draws nothing.
     */
    private AnimFrameRenderer renderer;

    public HTVideoPlayer(VideoTextureView textureView) {
        this.textureView = textureView;
        textureView.setRenderer(this);
        textureView.setVisibility(View.GONE);
    }

    public void setAnimTextView(AnimateTextView animTextView) {
        this.animTextView = animTextView;
    }

    @Override
    public void onGLSurfaceCreated(GLConfig config) {
        LogUtils.log("HTVideoPlayer", "onGLSurfaceCreated: ");
    }

    @Override
    public void onDrawFrame(SurfaceTexture texture) {
        LogUtils.log("HTVideoPlayer", "onDrawFrame:");
        if (textureView == null) {
            return;
        }

        // Uses the view's size in pixels at draw time; for example, a 1080x1920 view maps GL
        // output to the full 1080x1920 area.
        GLES20.glViewport(0, 0, textureView.getWidth(), textureView.getHeight());

        if (renderer != null) {
            renderer.drawFrame(frame);
        }
    }

    @Override
    public void onSurfaceChanged(int width, int height) {

    }
}
