/*
 * Base for transitions: a GlFilter with a "progress" uniform clamped to [0, 0.999999]. It adds
 * helpers that render into an output target the caller supplies. Subclasses ease the value in
 * their own setProgress and then call this one.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;

import com.prilaren.pluggingartifacts.video.gl.GlFilter;

public class ProgressTransition extends GlFilter {

    private int progressLocation;
    private float progress;

    public ProgressTransition() {}

    public ProgressTransition(String fragmentShader) {
        super(fragmentShader);
    }

    public ProgressTransition(String vertexShader, String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    @Override
    protected void onInit() {
        super.onInit();
        progressLocation = GLES20.glGetUniformLocation(program, "progress");
    }

    public int renderToTexture(int texture, int frameBuffer) {
        // The target must be set before rendering, because the base renderToTexture draws into
        // whatever output is set.
        setOutputTexture(frameBuffer);
        return super.renderToTexture(texture);
    }

    public void renderToFramebuffer(int texture, int outputFrameBuffer) {
        setOutputTexture(outputFrameBuffer);
        // Draws straight through onDraw and returns no texture, for callers that only need the
        // frame buffer filled.
        super.onDraw(texture);
    }

    public void setProgress(float _progress) {
        progress = _progress;

        if (progress < 0) {
            progress = 0;
        } else if (progress > 0.999999f) {
            progress = 0.999999f;
        }

        setFloat(progressLocation, progress);
    }

}
