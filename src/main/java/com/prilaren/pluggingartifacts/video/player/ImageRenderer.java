/*
 * Shows a single bitmap on a VideoSurfaceView by uploading it once as a GL texture and drawing it
 * in two passes: first into an offscreen framebuffer the size of the bitmap, then from that
 * framebuffer onto the view. The GL objects are built in onSurfaceCreated and torn down in
 * notifySurfaceCreated or release, and both must run on the thread whose GL context is current.
 */
package com.prilaren.pluggingartifacts.video.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import com.prilaren.pluggingartifacts.util.BitmapUtils2;
import com.prilaren.pluggingartifacts.video.gl.FormatProgram;
import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;
import com.prilaren.pluggingartifacts.video.gl.GLConstants;
import com.prilaren.pluggingartifacts.video.gl.GLCore;
import com.prilaren.pluggingartifacts.video.gl.TextureUtil;

/**
 * simple model for show image
 */
public class ImageRenderer implements VideoSurfaceView.FrameRenderer {
    private FormatProgram glProgram;
    private Bitmap bitmap;
    /**
     * -1 means no texture is loaded; teardown resets it to -1.
     */
    private int textureId = -1;
    private float[] textureMatrix = new float[16];
    private VideoSurfaceView surfaceView;
    private FrameBuffer offscreenBuffer;

    public ImageRenderer(Bitmap bitmap, VideoSurfaceView surfaceView) {
        this.bitmap = bitmap;
        this.surfaceView = surfaceView;
        surfaceView.setRenderer(this);
        Matrix.setIdentityM(textureMatrix, 0);
    }

    @Override
    public void onSurfaceCreated(GLCore glCore) {
        // Builds the GL objects only once; teardown sets glProgram back to null so that they can
        // be rebuilt.
        if (glProgram != null) {
            return;
        }
        glProgram = new FormatProgram();
        offscreenBuffer = new FrameBuffer();

        // odd widths are padded by one transparent column
        Bitmap bitmap1 = null;
        // Example: a 101x50 bitmap is copied into a 102x50 bitmap, and the extra right-hand column
        // stays transparent. If createBitmapSafely returns null, the original bitmap is uploaded
        // unchanged.
        if (bitmap.getWidth() % 2 == 1)
            bitmap1 = BitmapUtils2.createBitmapSafely(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888, 5);
        if (bitmap1 != null) {
            Canvas canvas = new Canvas(bitmap1);
            canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
            canvas.drawBitmap(bitmap, 0f, 0f, null);
        }
        textureId = TextureUtil.loadTexture(bitmap1 == null ? bitmap : bitmap1, -1, false);
    }

    @Override
    public void requestDraw(SurfaceTexture surfaceTexture) {
        drawTexture(textureId, surfaceView.getWidth(), surfaceView.getHeight());
    }

    /**
     * Pass one renders the texture with GLConstants.BITMAP_TEXTURE_MATRIX into the offscreen
     * buffer at bitmap size. Pass two draws that buffer's texture over the whole target viewport
     * using textureMatrix.
     */
    public void drawTexture(int currentFrame, int targetWidth, int targetHeight) {
        try {
            Log.e("videopaly", "draw:");
            // Draws nothing before the GL objects exist or after the caller recycles the bitmap.
            if (offscreenBuffer != null && bitmap != null && !bitmap.isRecycled()) {
                offscreenBuffer.bindFrameBuffer(bitmap.getWidth(), bitmap.getHeight());

                GLES20.glViewport(0, 0, bitmap.getWidth(), bitmap.getHeight());
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                glProgram.drawFrame(null, GLConstants.BITMAP_TEXTURE_MATRIX, currentFrame);

                offscreenBuffer.unbindFrameBuffer();
                GLES20.glViewport(0, 0, targetWidth, targetHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                glProgram.drawFrame(null, textureMatrix, offscreenBuffer.getAttachedTexture());
            }
        } catch (NullPointerException e) {
        }
    }

    /**
     * Despite its name, this deletes the framebuffer, program and texture, which lets
     * onSurfaceCreated build them again.
     */
    public void notifySurfaceCreated() {
        if (offscreenBuffer != null) {
            offscreenBuffer.destroyFrameBuffer();
            offscreenBuffer = null;
        }
        if (glProgram != null) {
            glProgram.release();
            glProgram = null;
        }
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
            textureId = -1;
        }
    }

    /**
     * Returns the live array rather than a copy, so changes to it affect the next draw.
     */
    public float[] getVertexMatrix() {
        return textureMatrix;
    }

    /**
     * Drops the GL objects; the bitmap belongs to the caller.
     */
    public void release() {
        notifySurfaceCreated();
    }
}
