/*
 * Flip transition built from two passes. An EffectFilter draws one of two frames into a private
 * frame buffer, and a MatrixFilter then draws that buffer's texture with a rotation matrix. The
 * eased progress both chooses the frame, switching at the midpoint, and drives the rotation.
 * rotationMode selects the axis and direction, and an optional scale shrinks the image to nothing
 * at the midpoint.
 */
package com.prilaren.pluggingartifacts.video.transition;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.prilaren.pluggingartifacts.video.gl.FrameBuffer;

public class RotateFlipTransition extends ProgressTransition {

    private boolean scaleEnabled = false;

    private int rotationMode;

    private float[] matrix= new float[16];
    private EffectFilter frameFilter = new EffectFilter();
    private MatrixFilter matrixFilter = new MatrixFilter();

    private FrameBuffer frameBuffer2;

    public RotateFlipTransition() {
    }

    public RotateFlipTransition(int rotationMode) {
        this.rotationMode = rotationMode;
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);

        // Two smoothstep passes: 0.25 becomes 0.156, then 0.066.
        float _progress = progress * progress * (3 - 2 * progress);
        _progress = _progress * _progress * (3 - 2 * _progress);

        // curve for just frame
        frameFilter.setFrame((float) Math.round(_progress));

        Matrix.setIdentityM(matrix, 0);

        // In the column-major layout android.opengl.Matrix uses, index 10 scales z by 0.4 and
        // index 11 makes output w equal 0.4·z + 1. This gives depth-dependent perspective once the
        // matrix is rotated.
        matrix[11] = 0.4f;
        matrix[10] = 0.4f;

        if (scaleEnabled) {
            // Scale is 1 at p = 0 and p = 1, and 0 at p = 0.5, exactly where the frame switches.
            float scale = (float) (Math.abs(_progress - 0.5) * 2f);
            Matrix.scaleM(matrix, 0, scale, scale, scale);
        }

        // Mode 0 turns about x in the negative sense first, mode 1 about y positive, mode 2 about
        // x positive, and any other value about y negative.
        switch (rotationMode) {
            case 0:
                // Example for mode 0: p = 0.25 gives -45°, and p = 0.75 gives -135 + 180 = 45°.
                // The turn therefore runs from 0 to -90°, jumps to +90° as the frame switches at
                // 0.5, and returns to 0.
                Matrix.rotateM(matrix, 0, -180 * _progress + Math.round(_progress) * 180, 1f, 0f, 0f);
                break;
            case 1:
                Matrix.rotateM(matrix, 0, 180 * _progress - Math.round(_progress) * 180, 0f, 1f, 0f);
                break;
            case 2:
                Matrix.rotateM(matrix, 0, 180 * _progress - Math.round(_progress) * 180, 1f, 0f, 0f);
                break;
            default:
                Matrix.rotateM(matrix, 0, -180 * _progress + Math.round(_progress) * 180, 0f, 1f, 0f);
                break;
        }

        matrixFilter.setMatrix(matrix);
    }

    @Override
    public int renderToTexture(int texture, int frameBuffer) {
        // Created lazily on first render; onDestroy releases it.
        if (frameBuffer2 == null) {
            frameBuffer2 = new FrameBuffer();
        }

        // The buffer is bound at the current output size, so a size change is picked up on the
        // next render.
        frameBuffer2.bindFrameBuffer(outputWidth, outputHeight);

        GLES20.glViewport(0, 0, outputWidth, outputHeight);
        // Clearing to transparent black means areas not drawn by the frame pass stay empty.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // frameBuffer2 is bound around this draw, and its texture is what the matrix pass reads
        // next.
        frameFilter.renderToFramebuffer(texture, frameBuffer);
        frameBuffer2.unbindFrameBuffer();

        int matrixTexture = frameBuffer2.getTexture();
        return matrixFilter.renderToTexture(matrixTexture);
    }

    @Override
    protected void onSizeChanged(int width, int height) {
        super.onSizeChanged(width, height);

        frameFilter.setOutputSize(width, height);
        matrixFilter.setOutputSize(width, height);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The reference is cleared after release so that a repeated destroy does not release it
        // twice.
        if (frameBuffer2 != null) {
            frameBuffer2.release();
            frameBuffer2 = null;
        }

        if (frameFilter != null) {
            frameFilter.destroy();
        }
        if (matrixFilter != null) {
            matrixFilter.destroy();
        }
    }

    /**
     * Takes effect at the next setProgress call, when the matrix is rebuilt.
     */
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }

}
