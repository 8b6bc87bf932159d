/*
 * Two-pass GL filter that gives each pass a one-axis sampling step through the texelWidthOffset
 * and texelHeightOffset uniforms. It needs at least two programs in filters: index 0 steps only
 * along x by scale / width, and index 1 steps only along y by scale / height. The offsets are
 * recomputed after preparation and after every size change, because both depend on the current
 * width and height.
 */
package com.prilaren.xefx.media.effect.filter.twopass;

import android.opengl.GLES20;

import com.prilaren.xefx.media.effect.GlProgram;

public class TexelOffsetFilter extends BaseGlFilter {
    public TexelOffsetFilter(String vertexShader, String fragmentShader, String vertexShader2, String fragmentShader2) {
        super(vertexShader, fragmentShader, vertexShader2, fragmentShader2);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Runs after super.onPrepare so the offsets are set once the base class has done its
        // preparation.
        this.applyTexelOffsets();
    }

    // First pass samples horizontally, second pass vertically
    protected void applyTexelOffsets() {
        final float ratio1 = this.getFirstPassScale();
        final GlProgram filter1 = this.filters.get(0);
        final int handle1 = GLES20.glGetUniformLocation(filter1.getProgramId(), "texelWidthOffset");
        final int handle2 = GLES20.glGetUniformLocation(filter1.getProgramId(), "texelHeightOffset");
        // Example: with width 720 and scale 1, the step is 1 / 720 ≈ 0.00139, which is one texel.
        // The zero height offset keeps sampling on the row.
        filter1.setFloat(handle1, ratio1 / this.width);
        filter1.setFloat(handle2,  0.0f);

        final float ratio2 = this.getSecondPassScale();
        final GlProgram filter2 = this.filters.get(1);
        final int handle3 = GLES20.glGetUniformLocation(filter2.getProgramId(), "texelWidthOffset");
        final int handle4 = GLES20.glGetUniformLocation(filter2.getProgramId(), "texelHeightOffset");
        filter2.setFloat(handle3, 0.0f);
        // The vertical pass uses height the same way, and the zero width offset keeps sampling on
        // the column.
        filter2.setFloat(handle4, ratio2 / this.height);
    }

    @Override
    public void onSizeChanged(int viewWidth, int viewHeight) {
        super.onSizeChanged(viewWidth, viewHeight);
        // The offsets are divided by width and height, so they must be recomputed when the size
        // changes or the step would no longer be one texel.
        this.applyTexelOffsets();
    }

    @Override
    public void setProgress(float progress) {
        super.setProgress(progress);
    }

    /**
     * Subclasses can override these scales to widen the step; returning 2 makes each sample two
     * texels apart in that pass.
     */
    public float getSecondPassScale() {
        return 1.0f;
    }

    public float getFirstPassScale() {
        return 1.0f;
    }
}
