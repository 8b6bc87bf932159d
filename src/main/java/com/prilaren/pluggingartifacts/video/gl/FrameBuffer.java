package com.prilaren.pluggingartifacts.video.gl;

import android.opengl.GLES20;

/**
 * Offscreen framebuffer with one colour texture, rebuilt when the size changes.
 * setup/unbind/getTexture/release and bindFrameBuffer/unbindFrameBuffer/getAttachedTexture/
 * destroyFrameBuffer are the two names callers use for the same steps.
 */
public class FrameBuffer {
    private int frameBuffer = -1;
    private int texture = -1;
    private int width;
    private int height;

    public void setup(int width, int height) {
        if (frameBuffer == -1 || width != this.width || height != this.height) {
            release();
            this.width = width;
            this.height = height;
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            texture = ids[0];
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glGenFramebuffers(1, ids, 0);
            frameBuffer = ids[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, texture, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public int getTexture() {
        return texture;
    }

    public void release() {
        if (frameBuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{frameBuffer}, 0);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        }
        frameBuffer = -1;
        texture = -1;
    }

    public void bindFrameBuffer(int width, int height) {
        setup(width, height);
    }

    public void unbindFrameBuffer() {
        unbind();
    }

    public int getAttachedTexture() {
        return getTexture();
    }

    public void destroyFrameBuffer() {
        release();
    }
}
